// Stand-in for the Turing cloud as a whole: brings up the NLU, TTS, IoT and media HTTP services on loopback port 80 and the MQTT broker on 10883, gives MediaPlayer its media info and hands the app's MqttService binder to bindService.
package host.turing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.MediaPlayers;

import static org.robolectric.Shadows.shadowOf;

public final class TuringCloud {
    private static boolean started;

    private TuringCloud() {
    }

    /** Call at the start of each test or run that meets the Turing engine. */
    public static synchronized void start() {
        if (!started) {
            Catalogue.serve();
            TuringNlu.serve();
            TuringTts.serve();
            TuringIot.serve();
            TuringBroker.start();
            started = true;
        }
        MediaPlayers.install();
        dropEarlierMqttClient();
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent()));
    }

    /**
     * Each test is a fresh app process with a fresh Application, but the app's MQTT client singleton
     * (TuringMQTTManager) outlives it, bound to an earlier test's service: disconnect and drop it.
     */
    private static void dropEarlierMqttClient() {
        try {
            Class<?> manager = Class.forName("com.jieli.JLTuringAi.iot.TuringMQTTManager");
            Field instance = manager.getDeclaredField("mMQTTManager");
            Field client = manager.getDeclaredField("mMQTTAndroidClient");
            instance.setAccessible(true);
            client.setAccessible(true);
            MqttAndroidClient old = (MqttAndroidClient) client.get(instance.get(null));
            if (old != null) {
                try {
                    old.disconnect(0);
                } catch (Exception notConnected) {
                    // never bound or already gone
                }
                client.set(instance.get(null), null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
