/*
 * Speaks text by asking a cloud TTS HTTP service for an audio URL and streaming that audio through
 * one MediaPlayer. init must run first: it loads the saved token, builds the player with its
 * listeners and default parameters, and derives uid. speak then runs a blocking POST on a
 * ThreadPool worker, keeps the token from the reply and, on code 200, prepares the first returned
 * URL asynchronously. The player's prepared, error and completion events are posted to the main
 * handler as TtsCallback begin, error and completed calls, labelled with the shared id field.
 */
package com.jieli.JLTuringAi.tts;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.jieli.JLTuringAi.utils.AesUtil;
import com.jieli.JLTuringAi.utils.PreferencesHelper;
import com.jieli.JLTuringAi.utils.ThreadPool;
import com.jieli.JLTuringAi.wifi.json.TTSBean;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.JL_AiHandlerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TuringTtsActionImpl implements TtsAction {
    /**
     * Session token sent with each request; it starts as the value saved under turing_token_tts
     * and is replaced by the token in every parsed reply.
     */
    private String token = "";
    private String license;

    private TtsCallback ttsCallback;
    private HttpManager httpManager;
    private Config config;
    private MediaPlayer mediaPlayer;
    /**
     * Id of the most recent speak call; the player listeners read it, so a second speak before the
     * first finishes gives the first utterance's later callbacks the new id.
     */
    private String id = "";
    private String uid = "";


    public TuringTtsActionImpl(String license) {
        this.license = license;
    }

    @Override
    public void init() {
        SharedPreferences deviceInfo_sp = PreferencesHelper.getSharedPreferences(CommonUtil.getContext());
        token = deviceInfo_sp.getString("turing_token_tts", "");
        httpManager = HttpManager.getInstance(null);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Begin is reported only once the audio is prepared, just before playback starts.
                handlerBegin(id);
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                handlerError(id,-1, "播放tts失败");
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // is followed by a completed callback for the same id.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                handlerompleted(id);
            }
        });

        setParams(TuringTtsConfig.createDefaultConfig());
        try {
            // the uid is the license encrypted with the first 16 characters of the api key
            uid = AesUtil.encrypt("YOUR_TURING_API_KEY".substring(0, 16), "YOUR_AES_IV_16CH", license);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void speak(final String text, final String id) {
        if (text == null) {
            handlerError(id,-1, "不能播放空内容");
            return;
        }
        // Stored before the worker starts so that player callbacks carry this id; a null id
        // becomes an empty string here, while error callbacks below still receive the raw
        // argument.
        this.id = id == null ? "" : id;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = requestTts(text.trim());
                    TTSBean ttsBean = handlerTtsRequest(response);
                    // The token is taken from every reply, success or not, and sent with the next
                    // request.
                    token = ttsBean.getToken();
                    // Any code other than 200 is passed to the callback with the reply's own code
                    // and err text.
                    if (ttsBean.getCode() == 200) {
                        ttsBean.setId(id);
                        play(ttsBean);
                    } else {
                        handlerError(id,ttsBean.getCode(), ttsBean.getErr());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlerError(id,-1, e.getMessage());
                }
            }
        });
    }

    @Override
    public void synthesize(String text, String id, String path) {

    }

    private TTSBean handlerTtsRequest(Response response) throws IOException {
        if (response == null) {
            return null;
        }
        String respon = response.body().string();
        return new GsonBuilder().create().fromJson(respon, TTSBean.class);
    }

    private void play(TTSBean ttsBean) throws IOException {
        if (ttsBean != null) {
            Log.e("sen", "turing play tts==" + ttsBean.getUrl().get(0));
            // reset returns the player to idle from any state, including stopped, so setDataSource
            // and prepareAsync are legal; onPrepared then starts playback.
            mediaPlayer.reset();
            // Only the first URL in the reply is played.
            mediaPlayer.setDataSource(ttsBean.getUrl().get(0));
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * 请求TTS
     *
     * @param text
     * @throws IOException
     */
    private Response requestTts(String text) throws IOException {
        // The body wraps all fields in a parameters object, e.g.
        // {"parameters":{"ak":...,"uid":...,"token":...,"text":"hi","tts":"1",...}}.
        JSONObject jsonObject = new JSONObject(warpParams(text));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://smartdevice.ai.tuling123.com/speech/v2/tts")
                .build();
        // execute blocks until the reply arrives, which is why speak calls this from a pool
        // thread.
        return httpManager.getOkHttpClient().newCall(request).execute();
    }

    /**
     * 设置tts的参数信息
     *
     * @param text
     * @return
     */
    private Map<String, Object> warpParams(String text) {
        Map<String, Object> params = new HashMap();
        Map<String, String> parameters = new HashMap();
        parameters.put("ak", "YOUR_TURING_API_KEY");
        parameters.put("uid", uid);
        parameters.put("token", token);
        parameters.put("text", text);
        // Config values are copied after the fixed fields, so a config key with the same name
        // replaces ak, uid, token or text; each value must be a String or the cast throws.
        for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
            parameters.put(entry.getKey(), (String) entry.getValue());
        }
        params.put("parameters", parameters);
        return params;
    }

    @Override
    public void pauseTts() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stopTts() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // A stopped player must be reset before reuse, which play does on the next speak.
            mediaPlayer.stop();;
        }
    }

    @Override
    public void resumeTts() {
        // start is called whenever nothing is playing, so after a completed utterance this replays
        // the last audio from the beginning.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // After release the field is null, and the pause, stop and resume guards then do
            // nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setTtsCallback(TtsCallback ttsCallback) {
        this.ttsCallback = ttsCallback;
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
    }

    @Override
    public Config getParams() {
        return config;
    }

    private void handlerError(final String id, final int errCode, final String error) {
        // Each callback is posted through JL_AiHandlerManager's main handler, so TtsCallback
        // methods run on that handler's thread rather than the pool or player thread; ttsCallback
        // is read when the Runnable runs.
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ttsCallback != null) {
                    ttsCallback.onSpeakError(id,errCode, error);
                }
            }
        });
    }

    private void handlerBegin(final String id) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ttsCallback != null) {
                    ttsCallback.onSpeakBegin(id);
                }
            }
        });
    }

    private void handlerompleted(final String id) {
        JL_AiHandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ttsCallback != null) {
                    ttsCallback.onSpeakCompleted(id);
                }
            }
        });
    }

}
