// Stand-in for the Deepbrain cloud: starts the ask, device-bind, message-server directory and push stand-ins on loopback.
package host.ai;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public final class DeepbrainServices {
    public static final int ASK_PORT = 8383;
    public static final int DEVICE_PORT = 8680;
    public static final int DIRECTORY_PORT = 9134;
    public static final int PUSH_PORT = 9135;
    /** The one app registered with the service: app id, robot id and the robot's secret. */
    static final String APP_ID = "YOUR_APP_ID";
    static final String ROBOT_ID = "YOUR_ROBOT_ID";
    static final String ROBOT_SECRET = "YOUR_ROBOT_ID";

    private DeepbrainServices() {
    }

    /** Starts every Deepbrain stand-in (again-safe). */
    public static synchronized void start() {
        DeepbrainAsk.start();
        DeepbrainDevices.start();
        MPushStandIn.start();
    }

    /** The request digest: Base64(SHA-1(nonce + createdTime + secret)). */
    static boolean digestMatches(String nonce, String createdTime, String secret, String digest) {
        if (nonce == null || createdTime == null || secret == null || digest == null) {
            return false;
        }
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1")
                    .digest((nonce + createdTime + secret).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1).equals(digest);
        } catch (Exception e) {
            return false;
        }
    }
}
