// The start of the app under Robolectric: brings up the stand-in speaker and services, starts WelcomeActivity with MainApplication, follows it to the home screen as a user would, then prints the screen's texts and draws it to target/app-start.png.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.launcher.RootActivity;
import com.jieli.aimate.launcher.WelcomeActivity;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import com.jieli.jl_http.util.Constant;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import host.ai.DeepbrainServices;
import host.speaker.Speaker;
import host.turing.TuringCloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AppStart {

    /** Singletons of the app and its SDK that outlive a test in this JVM: [class, static field]. */
    private static final String[][] SINGLETONS = {
            {"com.jieli.aimate.bluetooth.BluetoothClient", "mInstance"},
            {"com.jieli.aimate.playcontroller.PlayControlImpl", "mInstance"},
            {"com.jieli.aimate.utils.JL_MediaPlayerServiceManager", "mInstance"},
            {"com.jieli.aimate.ai.AiManager", "mInstance"},
            {"com.jieli.aimate.about.FirmwareUpgradeManager", "mInstance"},
            {"com.jieli.aimate.tipdialog.RadioAnimView", "mInstance"},
            {"com.jieli.aimate.utils.RecordUtil", "mInstance"},
            {"com.jieli.audio.media_player.JL_MediaPlayer", "mJLMusicPlayer"},
            {"com.jieli.component.utils.HandlerManager", "instance"},
            {"com.jieli.component.phone.ContactsManager", "mInstance"},
            {"com.jieli.bluetooth.impl.JL_BluetoothManager", "instance"},
            {"com.jieli.bluetooth.tool.DeviceAddrManager", "instance"},
            {"com.jieli.bluetooth.tool.DeviceStatusManager", "instance"},
            {"com.jieli.bluetooth.tool.DataHandler", "instance"},
            {"com.jieli.bluetooth.tool.DeviceReConnectManager", "instance"},
            {"com.jieli.bluetooth.tool.VoiceManager", "instance"},
            {"com.jieli.filebrowse.FileBrowseManager", "instance"},
            {"com.jieli.bluetooth.tool.CommandHelper", "instance"},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
    };

    /**
     * Drops the singletons an earlier test of this JVM left, and the activities it left in
     * ActivityManager. The crash reporter that MainApplication installs would end the test JVM on
     * an uncaught exception of a thread: the JVM's own handling is put back.
     */
    public static void resetApp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            for (String[] singleton : SINGLETONS) {
                staticField(singleton[0], singleton[1]).set(null, null);
            }
            Field activities = Class.forName("com.jieli.component.ActivityManager").getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(com.jieli.component.ActivityManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activities this host created, newest last. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Creates, starts and resumes an activity as the system would for {@code intent}. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            OPEN.add(controller);
            controller.setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field staticField(String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * After a test: disconnects the speaker as the user would and destroys the activities left open,
     * so that no listener of theirs stays in the app's singletons for the next test.
     */
    public static void finishAll() throws ReflectiveOperationException {
        if (staticField(SINGLETONS[0][0], SINGLETONS[0][1]).get(null) != null && BluetoothClient.getInstance().isConnected()) {
            awaitMqttAnswers();
            BluetoothClient.getInstance().disconnectDevice();
            Speaker.await(() -> BluetoothClient.getInstance().getConnectedDevice() == null, 5000);
        }
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            OPEN.get(i).close();
        }
        OPEN.clear();
        idle();
        resetApp();
    }

    /**
     * Lets the Turing engine's MQTT link come up and its answers (connect, subscribe) reach the app,
     * so that an engine released later (a disconnect, a switch of platform) closes it whole, in the
     * same test, and no connect answer meets a link already closed.
     */
    private static void awaitMqttAnswers() throws ReflectiveOperationException {
        if (AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler) {
            Class<?> mqtt = Class.forName("com.jieli.JLTuringAi.iot.TuringMQTTManager");
            final Method isConnected = mqtt.getDeclaredMethod("isConnected");
            final Object manager = staticField(mqtt.getName(), "mMQTTManager").get(null);
            final Field client = mqtt.getDeclaredField("mMQTTAndroidClient");
            final Field pending = MqttAndroidClient.class.getDeclaredField("tokenMap");
            isConnected.setAccessible(true);
            client.setAccessible(true);
            pending.setAccessible(true);
            Speaker.await(() -> {
                try {
                    return manager != null && (boolean) isConnected.invoke(manager)
                            && ((SparseArray<?>) pending.get(client.get(manager))).size() == 0;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }, 5000);
        }
    }

    /**
     * The host's part before the launch: the stand-in speaker, the AI and OTA services, the app's
     * permissions, the GPS provider and the player service's binder.
     */
    public static Speaker bringUp(Application app) {
        return bringUp(app, new Speaker.Options());
    }

    public static Speaker bringUp(Application app, Speaker.Options options) {
        resetApp();
        TuringCloud.start();
        DeepbrainServices.start();
        Constant.BASE_URL_JL = OtaServer.start();
        Speaker speaker = Speaker.start(app, options);
        try {
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JL_MediaPlayerService service = Robolectric.buildService(JL_MediaPlayerService.class).create().get();
        Intent intent = new Intent(app, JL_MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, JL_MediaPlayerService.class), service.onBind(intent));
        return speaker;
    }

    /** Creates, starts and resumes the activity that {@code from} started last; null if none. */
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppStart.<T>launch(intent).get();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /**
     * Lays out and draws the window as the frames of the next second would, so that new list rows
     * get their views and scrolls (a pager's page change) run to their end.
     */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getWidth(), decor.getHeight());
            decor.draw(canvas);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** From WelcomeActivity through the permission and GPS gates to the root menu, and on to the connect screen. */
    public static Activity openConnectScreen() {
        WelcomeActivity welcome = AppStart.<WelcomeActivity>launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).get();
        RootActivity root = follow(welcome);
        assertNotNull("the root menu did not open", root);
        root.findViewById(com.jieli.aimate.R.id.bluetooth).performClick();
        return follow(root);
    }

    /** The row of the first device the connect screen lists, once its scan has found one. */
    public static View firstListedDevice(final Activity connect) {
        final RecyclerView list = connect.findViewById(com.jieli.aimate.R.id.rc_default_bluetooth);
        assertTrue("no device was listed", Speaker.await(() -> {
            layout(connect);
            return list.getChildCount() > 0;
        }, 10000));
        return list.getChildAt(0);
    }

    /** Taps the first device the connect screen lists and waits for the connection. */
    public static void tapFirstDevice(Activity connect) {
        firstListedDevice(connect).performClick();
        assertTrue("the speaker did not connect", Speaker.await(() -> BluetoothClient.getInstance().isConnected(), 15000));
    }

    /** From WelcomeActivity to the AI home: the connect screen, the speaker tapped, the home it opens. */
    public static MainActivity launchToHome() {
        Activity connect = openConnectScreen();
        tapFirstDevice(connect);
        MainActivity home = follow(connect);
        assertNotNull("the home screen did not open", home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            awaitMqttAnswers();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return home;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bringUp(app);
        MainActivity home = launchToHome();
        layout(home);
        idle();
        layout(home);
        View screen = home.getWindow().getDecorView();
        System.out.println("---- " + home.getClass().getSimpleName() + " ----");
        for (String text : visibleTexts(screen)) {
            System.out.println(text);
        }
        File png = new File("target/app-start.png");
        assertTrue("the drawing of the screen is blank", draw(screen, png));
        System.out.println("---- " + png.getAbsolutePath() + " ----");
    }

    /** The texts of the TextViews the user sees, in drawing order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || view.getWidth() == 0 || !onScreen(view)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        return at[0] < root.getWidth() && at[1] < root.getHeight()
                && at[0] + view.getWidth() > 0 && at[1] + view.getHeight() > 0;
    }

    /**
     * Robolectric's legacy graphics draw no pixels, so the hierarchy is painted here: each view's
     * colour background, a frame for each image, and each text in its colour and size.
     *
     * @return whether the picture holds more than one colour
     */
    public static boolean draw(View root, File png) throws Exception {
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        Font font;
        try (InputStream in = AppStart.class.getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf")) {
            font = in == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : Font.createFont(Font.TRUETYPE_FONT, in);
        }
        paint(g, root, 0, 0, font);
        g.dispose();
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        int first = image.getRGB(0, 0);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != first) return true;
            }
        }
        return false;
    }

    private static void paint(Graphics2D g, View view, int x, int y, Font font) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        int w = view.getWidth();
        int h = view.getHeight();
        Graphics2D vg = (Graphics2D) g.create();
        int background = color(view.getBackground());
        if (background != 0) {
            vg.setColor(new Color(background, true));
            vg.fillRect(x, y, w, h);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int fill = color(((ImageView) view).getDrawable());
            vg.setColor(fill != 0 ? new Color(fill, true) : new Color(0xFFB0BEC5, true));
            if (fill != 0) {
                vg.fillRect(x, y, w, h);
            } else {
                vg.drawRect(x + 2, y + 2, w - 5, h - 5);
                vg.drawLine(x + 2, y + 2, x + w - 3, y + h - 3);
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView tv = (TextView) view;
            vg.setFont(font.deriveFont(tv.getTextSize()));
            vg.setColor(new Color(tv.getCurrentTextColor(), true));
            int textWidth = vg.getFontMetrics().stringWidth(tv.getText().toString());
            int tx = x + tv.getPaddingLeft();
            if ((tv.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) == android.view.Gravity.CENTER_HORIZONTAL) {
                tx = x + (w - textWidth) / 2;
            }
            vg.drawString(tv.getText().toString(), tx, y + (h - vg.getFontMetrics().getHeight()) / 2 + vg.getFontMetrics().getAscent());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            vg.clipRect(x, y, w, h);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                paint(vg, child, x + child.getLeft() - group.getScrollX() + (int) child.getTranslationX(),
                        y + child.getTop() - group.getScrollY() + (int) child.getTranslationY(), font);
            }
        }
        vg.dispose();
    }

    private static int color(Drawable drawable) {
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }
}
