// Stand-in for the Baidu cloud recogniser: reads the 16 kHz 16-bit mono PCM for real (volume, speech, end on asr.stop or, with vad "dnn", trailing silence) and reports as its result the phrase set in the system property standin.asr.phrase (none set: error 7, no match).
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class AsrEventManager implements EventManager {
    /** The phrase the run says the speaker spoke. */
    static final String PHRASE_PROPERTY = "standin.asr.phrase";
    private static final int FRAME_SAMPLES = 320; // 20 ms at 16 kHz
    private static final int FRAME_MS = 20;
    private static final double SPEECH_RMS = 500;
    private static final int SPEECH_FRAMES = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private Session session;

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            case "asr.start":
                if (session != null) {
                    session.cancelled = true;
                }
                session = new Session(params);
                session.start();
                break;
            case "asr.stop":
                if (session != null) {
                    session.stopRequested = true;
                }
                break;
            case "asr.cancel":
                if (session != null && session.isAlive()) {
                    session.cancelled = true;
                    post(null, "asr.cancel", "{}");
                }
                session = null;
                break;
        }
    }

    private void post(final Session from, final String name, final String params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from != null && from.cancelled) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }

    private class Session extends Thread {
        volatile boolean stopRequested;
        volatile boolean cancelled;
        private String infile;
        private int endpointMs;

        Session(String params) {
            super("standin-asr");
            try {
                JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
                infile = json.optString("infile", null);
                endpointMs = "dnn".equals(json.optString("vad")) ? json.optInt("vad.endpoint-timeout") : 0;
            } catch (JSONException e) {
                infile = null;
            }
        }

        @Override
        public void run() {
            post(this, "asr.ready", "{}");
            InputStream in;
            try {
                in = open();
            } catch (Exception e) {
                finish(3, 3001, "Recorder open failed: " + e);
                return;
            }
            boolean stream = infile.startsWith("#");
            int speechFrames = 0;
            int silentMs = 0;
            int frames = 0;
            double volumeSum = 0;
            byte[] frame = new byte[FRAME_SAMPLES * 2];
            int filled = 0;
            try {
                while (!cancelled) {
                    int want = frame.length - filled;
                    if (stopRequested && (!stream || in.available() == 0)) {
                        break;
                    }
                    if (stream && in.available() == 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    int n = in.read(frame, filled, stream ? Math.min(want, in.available()) : want);
                    if (n < 0) {
                        break;
                    }
                    filled += n;
                    if (filled < frame.length) {
                        continue;
                    }
                    filled = 0;
                    double rms = rms(frame);
                    volumeSum += rms;
                    if (++frames % 5 == 0) {
                        postVolume(volumeSum / 5);
                        volumeSum = 0;
                    }
                    if (rms >= SPEECH_RMS) {
                        if (++speechFrames == SPEECH_FRAMES) {
                            post(this, "asr.begin", "{}");
                        }
                        silentMs = 0;
                    } else {
                        silentMs += FRAME_MS;
                    }
                    if (endpointMs > 0 && speechFrames >= SPEECH_FRAMES && silentMs >= endpointMs) {
                        break;
                    }
                }
            } catch (IOException | InterruptedException e) {
                finish(3, 3002, "Recorder read failed: " + e);
                return;
            } finally {
                if (!stream) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (cancelled) {
                return;
            }
            post(this, "asr.end", "{}");
            String phrase = System.getProperty(PHRASE_PROPERTY);
            if (speechFrames < SPEECH_FRAMES) {
                finish(3, 3101, "Speech not detected");
            } else if (TextUtils.isEmpty(phrase)) {
                finish(7, 7001, "No recognition result match");
            } else {
                try {
                    JSONObject result = new JSONObject();
                    result.put("results_recognition", new JSONArray().put(phrase));
                    result.put("best_result", phrase);
                    result.put("result_type", "final_result");
                    result.put("error", 0);
                    post(this, "asr.partial", result.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                finish(0, 0, "Speech Recognize success.");
            }
        }

        private InputStream open() throws Exception {
            // When the params give no infile, infile is null and this call throws. run() catches
            // that and ends the session with error 3, sub-error 3001. The Baidu SDK instead
            // records from the microphone when infile is not set.
            if (infile.startsWith("#")) {
                String call = infile.substring(1, infile.length() - 2);
                int dot = call.lastIndexOf('.');
                Class<?> owner = Class.forName(call.substring(0, dot), true, AsrEventManager.class.getClassLoader());
                return (InputStream) owner.getMethod(call.substring(dot + 1)).invoke(null);
            }
            return new FileInputStream(infile);
        }

        private void postVolume(double rms) {
            int db = rms < 1 ? 0 : (int) (20 * Math.log10(rms));
            int percent = Math.max(0, Math.min(100, (db - 30) * 100 / 60));
            post(this, "asr.volume", "{\"volume-percent\":" + percent + ",\"volume\":" + db + "}");
        }

        private void finish(int error, int subError, String desc) {
            post(this, "asr.finish", "{\"error\":" + error + ",\"sub_error\":" + subError
                    + ",\"desc\":" + JSONObject.quote(desc) + "}");
            post(this, "asr.exit", "{}");
        }
    }

    private static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / (pcm.length / 2));
    }
}
