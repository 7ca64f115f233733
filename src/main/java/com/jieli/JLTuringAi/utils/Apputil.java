/*
 * Static helpers that read manifest meta-data, build 16-character identifiers from the Android ID,
 * copy four kinds of parsed music or story record into JL_Music, and set a field by reflection.
 * searchMusicOrStory ties the pieces together: it sends ten recognizer requests through
 * ApiManager, parses each reply with NluUtil.parseApiNluResult, converts Music or Story domains
 * with coverToJlMusic, and passes the gathered list to the listener on the tenth callback. Apart
 * from the log tag the class keeps no state, so its methods can be called in any order.
 */
package com.jieli.JLTuringAi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jieli.JLTuringAi.api.ApiManager;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Music;
import com.jieli.JLTuringAi.api.json.Story;
import com.jieli.JLTuringAi.wifi.json.MusicFunc;
import com.jieli.JLTuringAi.wifi.json.StoryFunc;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Apputil {

    /**
     * Log tag for the conversion and search methods, set to the full class name.
     */
    private static String tag = Apputil.class.getName();
    /**
     * Reads one string from the application's manifest meta-data by name. A null context, or a
     * value that is missing or empty, throws RuntimeException instead of returning null, so a
     * caller receives either a non-empty string or an exception.
     */
    public static String getMetaData(Context context, String name){


        if (context == null) {
            throw new RuntimeException("请先将SpeechAiManager初始化");
        }


        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is what makes the returned ApplicationInfo carry a filled-in metaData
            // bundle.
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {


        }
        String msg = appInfo.metaData.getString(name);
        if (TextUtils.isEmpty(msg)) {
            throw new RuntimeException("获取" + name + "失败，请配置key");
        }

        return msg;
    }

    /**
     * Builds a 16-character id from "ai" followed by the Android ID; a null Android ID is
     * concatenated as the text null. Longer strings are cut to 16 characters. Shorter ones are
     * first padded with a copy of themselves plus a digit run and then cut. Example: Android ID
     * "abc" gives "aiabc", then "aiabcaiabc123456789123456789", cut to "aiabcaiabc123456".
     */
    public static String getUid(Context context){
        if (context == null) {
            throw new RuntimeException("获取uid失败，context为空");
        }
        String uid = "ai";
        uid += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A string of exactly 16 characters takes the padding branch, but the cut then leaves
        // those same 16 characters.
        if (uid.length() > 16) {
            uid = uid.substring(0, 16);
        } else {
            uid += (uid + "123456789123456789");
            uid = uid.substring(0, 16);
        }
        return uid;
    }


    /**
     * Applies the same padding and cutting rule as getUid, with the prefix "de" in place of "ai".
     */
    public static String getDeviceid(Context context){
        if (context == null) {
            throw new RuntimeException("获取uid失败，context为空");
        }
        String deviceId = "de";
        deviceId += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (deviceId.length() > 16) {
            deviceId = deviceId.substring(0, 16);
        } else {
            deviceId += (deviceId + "123456789123456789");
            deviceId = deviceId.substring(0, 16);
        }
        return deviceId;
    }

    /**
     * Returns TelephonyManager.getDeviceId() for the given context; nothing is cached between
     * calls.
     */
    public static String getIMEI(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * Each coverToJlMusic overload copies title or name, singer or author, url and id into a new
     * JL_Music, and logs and returns null for a null input. This MusicFunc variant is the only one
     * that copies no duration.
     */
    public static JL_Music coverToJlMusic(MusicFunc musicFunc){
        if(musicFunc == null){
            Debug.e(tag,"musicFunc is null  ");
            return null;
        }
        JL_Music music = new JL_Music();
        music.setTitle(musicFunc.getTitle());
        music.setArtist(musicFunc.getSinger());
        music.setUrl(musicFunc.getUrl());
        music.setId(musicFunc.getId());
        return music;
    }
    /**
     * For a Music source, its name becomes the title and its duration is copied as well.
     */
    public static JL_Music coverToJlMusic(Music musicFunc){
        if(musicFunc == null){
            Debug.e(tag,"musicFunc is null  ");
            return null;
        }
        JL_Music music = new JL_Music();
        music.setTitle(musicFunc.getName());
        music.setArtist(musicFunc.getSinger());
        music.setUrl(musicFunc.getUrl());
        music.setId(musicFunc.getId());
        music.setDuration(musicFunc.getDuration());
        return music;
    }

    /**
     * For a Story source, the author fills the artist slot.
     */
    public static JL_Music coverToJlMusic(Story musicFunc){
        if(musicFunc == null){
            Debug.e(tag,"musicFunc is null  ");
            return null;
        }
        JL_Music music = new JL_Music();
        music.setTitle(musicFunc.getName());
        music.setArtist(musicFunc.getAuthor());
        music.setUrl(musicFunc.getUrl());
        music.setId(musicFunc.getId());
        music.setDuration(musicFunc.getDuration());
        return music;
    }

    /**
     * For a StoryFunc source, the title, author, url, id and duration are copied in the same way.
     */
    public static JL_Music coverToJlMusic(StoryFunc musicFunc){
        if(musicFunc == null){
            Debug.e(tag,"musicFunc is null  ");
            return null;
        }
        JL_Music music = new JL_Music();
        music.setTitle(musicFunc.getTitle());
        music.setArtist(musicFunc.getAuthor());
        music.setUrl(musicFunc.getUrl());
        music.setId(musicFunc.getId());
        music.setDuration(musicFunc.getDuration());
        return music;
    }

    /**
     * Sends the asr text to the recognizer ten times and reports once, after ten callbacks have
     * each added an entry. The reported list has the given music first and passes through
     * removeNullOrRepeat. A null music or an empty URL reports speechAiResult unchanged, straight
     * away.
     */
    public static void searchMusicOrStory(final JL_Music music, final String asr, final SpeechAiResult speechAiResult, final INluHandler.HandlerResultListener listener){
        // The callbacks fill this list and it is handed on once the tenth entry arrives; begin
        // lets the elapsed time be logged at that point.
        final List<JL_Music> jl_musics = new ArrayList<JL_Music>();
        final long begin = new Date().getTime();
        if(music != null && !TextUtils.isEmpty(music.getUrl())) {
            // The instruction is set on the shared result before any request goes out, so it is
            // already present when the listener receives the result.
            speechAiResult.setInstruction(new Instruction(31));
            for (int i = 0; i < 10; i++) {

                // All ten requests send the same asr text. Every path through both callbacks adds
                // exactly one entry, and that is what lets the count reach ten.
                ApiManager.getInstance().startReconizer(asr, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        addJL_Music(null);
                    }

                    @Override

                    public void onResponse(Call call, Response response) throws IOException {
                        Debug.i(tag, "requestSemantic  onSuccess----------------");

                        ApiResult apiResult = null;
                        try {
                            // The reply body is parsed with the asr text as the key, and the type
                            // of the parsed domain decides the conversion below.
                            apiResult = (ApiResult) (NluUtil.parseApiNluResult(response.body().string(), asr).getParseResult());
                        } catch (IOException e) {
                            // A reply cut short still counts toward the ten, as an empty entry.
                            e.printStackTrace();
                        }
                        // Only a Music or Story domain yields an entry with content. Any other
                        // domain, or a missing result, adds a blank JL_Music so the count still
                        // advances.
                        if (apiResult != null && apiResult.getDomain() instanceof Music) {
                            addJL_Music(Apputil.coverToJlMusic((Music) apiResult.getDomain()));
                        } else if (apiResult != null && apiResult.getDomain() instanceof Story) {
                            addJL_Music(Apputil.coverToJlMusic((Story) apiResult.getDomain()));
                        } else {
                            addJL_Music(null);
                        }

                    }

                    // The ten callbacks answer on the HTTP client's threads: they share the one list.
                    private void addJL_Music(JL_Music jl_music) {
                      synchronized (jl_musics) {
                        jl_musics.add(jl_music == null ? new JL_Music() : jl_music);
                        // The check passes when the tenth entry is added. Example: with nine
                        // entries already present, the tenth add makes the size 10, the given
                        // music is inserted at index 0 (size 11), and the list is published.
                        // Because this runs under the lock, two callbacks cannot both see a size
                        // of 10.
                        if (jl_musics.size() > 9) {
                            jl_musics.add(0, music);
                            speechAiResult.setObject(CommonUtil.removeNullOrRepeat(jl_musics));
                            Debug.i(tag, "耗时：" + (new Date().getTime() - begin));
                            listener.onResult(speechAiResult);
                        }
                      }
                    }
                });

            }
        }else{
            // Without a music that has a URL, no request is sent and the result goes back exactly
            // as it came in.
            listener.onResult(speechAiResult);
        }
    }

        /**
		 * 根据反射，设置对象的属性
		 * @param object 属性所属的类的实例
		 * @param fieldName 属性名
		 * @param fieldValue 属性值
		 */
        public static void setFieldValueByName(Object object, String fieldName, Object fieldValue) throws NoSuchFieldException, IllegalAccessException {

			/* 获取对象指定属性名称的Filed实例 */
            Field field = object.getClass().getDeclaredField(fieldName);

			/* 判断该属性的Field实例是否可以被访问 */
            if(field.isAccessible()){
                field.set(object,fieldValue);
            }
            else{
				/*如果不可以被访问，我们需要手动设置*/
                field.setAccessible(true); //设置为可访问
                // getDeclaredField only looks at the object's own class, so an inherited field
                // throws NoSuchFieldException. Access is switched on only for this write and
                // switched off again afterwards.
                field.set(object,fieldValue);
                field.setAccessible(false); //设置完之后记得关闭,防止暴力访问
            }
        }

}
