// Stand-in speaker's side of the pairing challenge: the same keyed transform as stubs/native/jl_bluetooth.c.
package host.speaker;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** random = 00 || 16 random bytes; enc(x) = 01 || first 16 bytes of HMAC-SHA256(key, x). */
public final class Auth {
    static final byte[] PASS = {0x02, 'p', 'a', 's', 's'};
    private static final byte[] KEY = "aimate-speaker-pairing-key".getBytes(StandardCharsets.US_ASCII);

    private Auth() {
    }

    static byte[] random() {
        byte[] data = new byte[17];
        new SecureRandom().nextBytes(data);
        data[0] = 0;
        return data;
    }

    static byte[] encrypt(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] out = new byte[17];
            out[0] = 1;
            System.arraycopy(mac.doFinal(data), 0, out, 1, 16);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isPass(byte[] data) {
        return Arrays.equals(PASS, data);
    }
}
