/*
 * Turns raw server JSON into JL_Response objects and delivers results to listeners. parseJsonData
 * first checks that the text looks like the server envelope, then findDataType pulls the numeric
 * "type" field out with a regex, a matching Gson TypeToken is chosen, and the whole text is
 * deserialized. Text without the envelope keys is wrapped unchanged as a successful response
 * instead. notifySuccessEvent and notifyErrorEvent wrap the listener call in a Runnable handed to
 * HandlerUtil.post, so the listener runs wherever that handler runs.
 */
package com.jieli.jl_http.util;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jieli.jl_http.bean.ExceptionMessage;
import com.jieli.jl_http.bean.JL_Response;
import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.interfaces.IActionListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpUtil {

    private final static String TAG = "HttpUtil";

    /**
     * Plain substring test: the three words may appear anywhere, even inside values, so any text
     * containing "code", "msg" and "type" passes.
     */
    private static boolean checkIsBaseResponseFormat(String json){
        boolean result = false;
        if(ApiUtil.checkIsEmpty(json)){
            return false;
        }
        if(json.contains("code") && json.contains("msg") && json.contains("type")) {
            result = true;
        }
        return result;
    }

    /**
     * Returns -1 when the envelope check fails, the regex finds nothing, or the capture is not an
     * integer.
     */
    private static int findDataType(String json) {
        int dataType = -1;
        if (checkIsBaseResponseFormat(json)) {
            String type = "";
            // Lazily captures everything between "type": and the next comma, so the field must be
            // followed by a comma and written without spaces; " 4" makes Integer.valueOf throw,
            // which is caught and leaves -1.
            String strRegex = "\"type\":(.*?),";
            Pattern patternDb = Pattern.compile(strRegex);
            Matcher matcherDb = patternDb.matcher(json);
            if (matcherDb.find()) {
                type = matcherDb.group(1);
            }
            if (!ApiUtil.checkIsEmpty(type)) {
                try {
                    // For {"code":200,"msg":"ok","type":4,"data":"x"} the capture is "4", giving 4
                    // (DATA_TYPE_STRING).
                    dataType = Integer.valueOf(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dataType;
    }



    /**
     * Returns null for empty input, a missing or unreadable type, or any exception while parsing;
     * clazz is only consulted for type 16.
     */
    public static JL_Response parseJsonData(String json, Class clazz) {
        JL_Response baseResponse;
        if(ApiUtil.checkIsEmpty(json)){
            Log.w(TAG, "parseJson : json is null");
            return null;
        };
        try  {
            TypeToken typeToken = null;
            if(checkIsBaseResponseFormat(json)) {
                int dataType = findDataType(json);
                //获取数据类型type, 根据类型转换不同的JL_Response<T>类
                Log.w(TAG, "-parseJsonString- type : " + dataType);
                // A negative type means the envelope was detected but its type could not be read,
                // so no response is returned rather than a generic one.
                if(dataType < 0){
                    return null;
                }
                switch (dataType) {
                    case Constant.DATA_TYPE_NULL:
                        typeToken = new TypeToken<JL_Response<Object>>() {};
                        break;
                    case Constant.DATA_TYPE_INT:
                        typeToken = new TypeToken<JL_Response<Integer>>() {};
                        break;
                    case Constant.DATA_TYPE_DOUBLE:
                        typeToken = new TypeToken<JL_Response<Double>>() {};
                        break;
                    case Constant.DATA_TYPE_BOOL:
                        typeToken = new TypeToken<JL_Response<Boolean>>() {};
                        break;
                    case Constant.DATA_TYPE_STRING:
                        typeToken = new TypeToken<JL_Response<String>>() {};
                        break;
                    // Type 16 is typed as OtaMessage only when the caller passes OtaMessage.class;
                    // any other clazz leaves the token null.
                    case Constant.DATA_TYPE_DATA_MODE:
                        if(OtaMessage.class.equals(clazz)){
                            typeToken = new TypeToken<JL_Response<OtaMessage>>() {};
                        }
                        break;
                    case Constant.DATA_TYPE_EXCEPTION:
                        typeToken = new TypeToken<JL_Response<ExceptionMessage>>() {};
                        break;
                }
                // Fallback for types 8, 32, 33, 34, unknown values and type 16 with another clazz;
                // Gson then fills data with its generic maps, lists, strings and numbers.
                if (typeToken == null) {
                    typeToken = new TypeToken<JL_Response<Object>>() {};
                }
                baseResponse = new GsonBuilder().create().fromJson(json, typeToken.getType());

            }else{
                //保证http正常响应数据信息
                baseResponse = new JL_Response();
                // Non-envelope bodies become data as the raw string with code 200, message "OK"
                // and type 16, so callers treat them as success.
                baseResponse.setData(json);
                baseResponse.setCode(HttpCode.HTTP_RESPONSE_CODE_OK);
                baseResponse.setMessage("OK");
                baseResponse.setType(Constant.DATA_TYPE_DATA_MODE);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return baseResponse;
    }

    /**
     * obj is passed to onSuccess as given; a null listener makes the posted Runnable do nothing.
     */
    public static <T> void notifySuccessEvent(final IActionListener listener, final T obj){
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onSuccess(obj);
                }
            }
        });
    }

    /**
     * The null check runs inside the Runnable, so a null listener still posts a task that then
     * does nothing.
     */
    public static void notifyErrorEvent(final IActionListener listener, final int code, final String msg){
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onError(code, msg);
                }
            }
        });

    }
}
