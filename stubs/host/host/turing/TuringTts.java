// Stand-in for the Turing TTS service (http://smartdevice.ai.tuling123.com/speech/v2/tts): checks ak, the AES uid and the token, speaks the text with espeak-ng (Mandarin voice cmn) and serves the WAV at /speech/audio/<n>.wav.
package host.turing;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import host.Loopback;

public final class TuringTts {
    static final String AK = "YOUR_TURING_API_KEY";
    private static final String IV = "YOUR_AES_IV_16CH";
    private static final String AUDIO_PATH = "/speech/audio/";
    private static final Map<Integer, byte[]> AUDIO = new ConcurrentHashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private TuringTts() {
    }

    public static void serve() {
        Loopback.serve(80, "/speech/v2/tts", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String reply;
                try {
                    reply = answer(new JSONObject(Loopback.body(exchange)).getJSONObject("parameters")).toString();
                } catch (JSONException e) {
                    reply = "{\"code\":40002,\"err\":\"请求参数格式错误\"}";
                }
                Loopback.json(exchange, reply);
            }
        });
        Loopback.serve(80, AUDIO_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(AUDIO_PATH.length());
                byte[] wav = AUDIO.get(name.endsWith(".wav") ? Integer.parseInt(name.replace(".wav", "")) : -1);
                if (wav == null) {
                    Loopback.reply(exchange, 404, "text/plain", "no such audio".getBytes(StandardCharsets.UTF_8));
                } else {
                    Loopback.reply(exchange, 200, "audio/wav", wav);
                }
            }
        });
    }

    private static JSONObject answer(JSONObject p) throws JSONException {
        if (!AK.equals(p.optString("ak"))) {
            return error(40001, "ak错误");
        }
        if (!decryptable(p.optString("uid"))) {
            return error(40003, "uid错误");
        }
        String token = p.optString("token", "");
        if (!token.isEmpty() && !"null".equals(token) && !TOKENS.contains(token)) {
            return error(40007, "token无效");
        }
        String text = p.optString("text", "").trim();
        if (text.isEmpty()) {
            return error(40004, "text为空");
        }
        byte[] wav = espeak(text, p.optInt("tone") == 0 ? "cmn" : "cmn+m3", 100 + 15 * p.optInt("speed", 5),
                10 * p.optInt("pitch", 5), 40 + 20 * p.optInt("volume", 5));
        int n = NEXT.getAndIncrement();
        AUDIO.put(n, wav);
        String newToken = UUID.randomUUID().toString();
        TOKENS.add(newToken);
        return new JSONObject().put("code", 200).put("token", newToken)
                .put("url", new JSONArray().put("http://smartdevice.ai.tuling123.com" + AUDIO_PATH + n + ".wav"));
    }

    private static boolean decryptable(String uid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AK.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            cipher.doFinal(Base64.decode(uid, Base64.NO_WRAP));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject error(int code, String err) throws JSONException {
        return new JSONObject().put("code", code).put("err", err);
    }

    /** WAV of {@code text} spoken by espeak-ng. */
    static byte[] espeak(String text, String voice, int wordsPerMinute, int pitch, int amplitude) {
        File file = null;
        try {
            file = File.createTempFile("turing-tts", ".wav");
            Process process = new ProcessBuilder("espeak-ng", "-v", voice, "-s", String.valueOf(wordsPerMinute),
                    "-p", String.valueOf(pitch), "-a", String.valueOf(amplitude), "-w", file.getPath(), text)
                    .redirectErrorStream(true).start();
            Catalogue.readAll(process.getInputStream());
            if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IllegalStateException("espeak-ng failed for " + text);
            }
            return Files.readAllBytes(file.toPath());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("espeak-ng failed for " + text, e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
