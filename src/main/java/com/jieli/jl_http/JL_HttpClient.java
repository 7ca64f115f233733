/*
 * A process-wide client that uses Retrofit and OkHttp to fetch OTA update details from the server
 * and to download a file from a URL to a local path. One instance is built on first access, and
 * the Retrofit and OkHttp objects given on that first call fix the setup for the whole process.
 * OTA results are parsed from JSON and passed to an IActionListener through HttpUtil. Downloads
 * report start, progress, stop or error to an IDownloadListener by posting through HandlerUtil,
 * while a separate thread writes the response bytes to disk.
 */
package com.jieli.jl_http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jieli.jl_http.bean.JL_Response;
import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.converter.gson.GsonConverterFactory;
import com.jieli.jl_http.converter.string.StringConverterFactory;
import com.jieli.jl_http.interceptor.HeaderInterceptor;
import com.jieli.jl_http.interceptor.OkHttpLogging;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.interfaces.IDownloadListener;
import com.jieli.jl_http.interfaces.JL_HttpApi;
import com.jieli.jl_http.interfaces.JL_HttpApiBase;
import com.jieli.jl_http.util.ApiUtil;
import com.jieli.jl_http.util.Constant;
import com.jieli.jl_http.util.HandlerUtil;
import com.jieli.jl_http.util.HttpCode;
import com.jieli.jl_http.util.HttpUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Both fields are set once in the constructor; mJLHttpApi is the Retrofit proxy that every request
 * method goes through.
 */
public class JL_HttpClient extends JL_HttpApiBase {
    private Retrofit mRetrofit;
    private JL_HttpApi mJLHttpApi;

    private static JL_HttpClient instance;

    /**
     * With no Retrofit given, builds one on Constant.BASE_URL_JL with the string converter added
     * before Gson, so Retrofit tries it first for each type. With no OkHttp client given, the
     * default client is used. When a Retrofit is supplied, the okHttpClient argument, or the
     * default built in its place, goes unused.
     */
    private JL_HttpClient(Retrofit retrofit, OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            okHttpClient = getDefaultOkHttpClient();
        }
        if (retrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL_JL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        } else {
            mRetrofit = retrofit;
        }
        mJLHttpApi = mRetrofit.create(JL_HttpApi.class);
    }

    /**
     * Only the call that creates the instance uses its arguments; every later call returns the
     * existing object and ignores what it is passed. The second null check inside the lock stops
     * two threads that both saw null from building two clients.
     */
    public static JL_HttpClient newInstance(Retrofit retrofit, OkHttpClient okHttpClient) {
        if (instance == null) {
            synchronized (JL_HttpClient.class) {
                if (instance == null) {
                    instance = new JL_HttpClient(retrofit, okHttpClient);
                }
            }
        }
        return instance;
    }

    /**
     * If this is the first access, the client is built with the default Retrofit and OkHttp setup.
     */
    public static JL_HttpClient getInstance() {
        return newInstance(null, null);
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    /**
     * Keeps up to 5 idle connections for 30 seconds and gives connect, read and write 5 seconds
     * each. The logging interceptor is added before HeaderInterceptor, so it logs the request
     * before HeaderInterceptor sees it. BODY level logs full request and response bodies.
     */
    public OkHttpClient getDefaultOkHttpClient() {
        ConnectionPool pool = new ConnectionPool(5, 30, TimeUnit.SECONDS);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new OkHttpLogging());
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return new OkHttpClient.Builder()
                .connectionPool(pool)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new HeaderInterceptor())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void requestOTAFile(String authKey, String projectCode, String platform, final IActionListener<OtaMessage> listener) {
        // Checks run in order: a missing API proxy is reported first, then any empty argument, and
        // no request is sent in either case.
        if (mJLHttpApi == null) {
            HttpUtil.notifyErrorEvent(listener, HttpCode.ERR_CLIENT_INIT, HttpCode.translateErrorMsg(HttpCode.ERR_CLIENT_INIT));
            return;
        }
        if (ApiUtil.checkIsEmpty(authKey)
                || ApiUtil.checkIsEmpty(projectCode)
                || ApiUtil.checkIsEmpty(platform)) {
            HttpUtil.notifyErrorEvent(listener, HttpCode.ERR_PARAMS, HttpCode.translateErrorMsg(HttpCode.ERR_PARAMS));
            return;
        }
        // The server replies as a String, which HttpUtil.parseJsonData turns into a JL_Response
        // wrapping an OtaMessage.
        mJLHttpApi.requestOTAFile(authKey, projectCode, platform).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    JL_Response<OtaMessage> jl_response = HttpUtil.parseJsonData(response.body(), OtaMessage.class);
                    if (jl_response != null) {
                        // Success needs both an accepted application code (OK or DEFAULT) and a
                        // data object that really is an OtaMessage; a null or other data type
                        // counts as a bad response even when the code is fine.
                        if ((jl_response.getCode() == HttpCode.HTTP_RESPONSE_CODE_OK ||
                                jl_response.getCode() == HttpCode.HTTP_RESPONSE_CODE_DEFAULT) &&
                                jl_response.getData() instanceof OtaMessage) {
                            // successful
                            OtaMessage otaMessage = jl_response.getData();
                            HttpUtil.notifySuccessEvent(listener, otaMessage);
                        } else {
                            HttpUtil.notifyErrorEvent(listener, HttpCode.ERROR_RESPONSE_DATA, HttpCode.translateErrorMsg(HttpCode.ERROR_RESPONSE_DATA));
                        }
                    } else {
                        // json deserialize is failed.
                        HttpUtil.notifyErrorEvent(listener, HttpCode.ERROR_SERVER_RESPONSE, HttpCode.translateErrorMsg(HttpCode.ERROR_SERVER_RESPONSE));
                    }
                } else {
                    // failed
                    HttpUtil.notifyErrorEvent(listener, HttpCode.ERROR_NETWORK_RESPONSE, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Covers transport failures such as timeouts; the listener gets the exception
                // message, which may be null.
                HttpUtil.notifyErrorEvent(listener, HttpCode.ERROR_NETWORK_EXCEPTION, t.getMessage());
            }
        });
    }

    @Override
    public void downloadFile(String downloadUrl, final String outputPath, final IDownloadListener listener) {
        if (mJLHttpApi == null) {
            notifyErrorEvent(listener, HttpCode.ERR_CLIENT_INIT, HttpCode.translateErrorMsg(HttpCode.ERR_CLIENT_INIT));
            return;
        }
        if (ApiUtil.checkIsEmpty(downloadUrl)
                || ApiUtil.checkIsEmpty(outputPath)) {
            notifyErrorEvent(listener, HttpCode.ERR_PARAMS, HttpCode.translateErrorMsg(HttpCode.ERR_PARAMS));
            return;
        }
        // start to download file
        notifyDownloadStart(listener, downloadUrl);
        mJLHttpApi.downloadFileByUrl(downloadUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Writing happens on a new thread so disk I/O does not block the thread that
                    // runs the Retrofit callback.
                    new WriteDataToFile(response.body(), outputPath, listener).start();
                } else {
                    notifyErrorEvent(listener, HttpCode.ERROR_NETWORK_RESPONSE, "response code : " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                notifyErrorEvent(listener, HttpCode.ERROR_NETWORK_EXCEPTION, t.getMessage());
            }
        });
    }

    /**
     * Each helper posts through HandlerUtil and checks the listener for null only when the
     * runnable runs, so a null listener simply gets no events.
     */
    private void notifyDownloadStart(final IDownloadListener listener, final String startPath) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(startPath);
                }
            }
        });

    }

    private void notifyProgress(final IDownloadListener listener, final float progress) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });

    }

    private void notifyDownloadStop(final IDownloadListener listener, final String outPath) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStop(outPath);
                }
            }
        });

    }

    private void notifyErrorEvent(final IDownloadListener listener, final int errCode, final String message) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errCode, message);
                }
            }
        });
    }

    /**
     * Streams one response body into one file on its own thread and reports each outcome through
     * the helpers of the enclosing client.
     */
    public class WriteDataToFile extends Thread {
        private ResponseBody mResponseBody;
        private String outPath;
        private IDownloadListener mListener;

        private WriteDataToFile(ResponseBody responseBody, String outPath, IDownloadListener listener) {
            this.mResponseBody = responseBody;
            this.outPath = outPath;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // A null body or empty path is reported as a server response error, and nothing is
            // written.
            if (mResponseBody == null || TextUtils.isEmpty(outPath)) {
                notifyErrorEvent(mListener, HttpCode.ERROR_SERVER_RESPONSE, HttpCode.translateErrorMsg(HttpCode.ERROR_SERVER_RESPONSE));
                return;
            }
            InputStream inputStream = mResponseBody.byteStream();
            FileOutputStream outputStream = null;
            try {
                // FileOutputStream replaces any existing file at this path; if the file cannot be
                // opened, the body is closed here because the finally block below is not reached
                // on this path.
                outputStream = new FileOutputStream(outPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                notifyErrorEvent(mListener, HttpCode.ERROR_FILE_NOT_FOUND, HttpCode.translateErrorMsg(HttpCode.ERROR_FILE_NOT_FOUND));
                mResponseBody.close();
                return;
            }
            if (outputStream == null || inputStream == null) {
                notifyErrorEvent(mListener, HttpCode.ERR_PARAMS, "input stream is null or output stream is null.");
            } else {
                try {
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    long fileSize;
                    int length;
                    float lastCount, count = 0;
                    // contentLength() is -1 when the server sends no length; then the size checks
                    // below fail and no progress is reported, only the final stop.
                    fileSize = mResponseBody.contentLength();
                    while ((length = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, length);
                        sum += length;
                        // count is a fraction of the whole, not a percentage: with fileSize 8192,
                        // the first 4096-byte read gives sum 4096 and count 0.5, and the next
                        // gives 1.0. Progress is sent only when the value changes.
                        if (fileSize > 0 && fileSize >= sum) {
                            lastCount = count;
                            count = sum / (float) fileSize;
                            if (count != lastCount) {
                                if (count > 100) {
                                    count = 100;
                                }
                                notifyProgress(mListener, count);
                            }
                        }
                    }
                    // onStop is posted only after the loop reads to end of stream and the data is
                    // flushed; any read or write IOException is reported instead.
                    outputStream.flush();
                    notifyDownloadStop(mListener, outPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyErrorEvent(mListener, HttpCode.ERROR_WRITE_FILE, HttpCode.translateErrorMsg(HttpCode.ERROR_WRITE_FILE));
                } finally {
                    // Both streams are closed in their own try blocks, so a failure to close one
                    // still lets the other close.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
