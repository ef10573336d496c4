/*
 * Wraps one shared OkHttpClient for asynchronous form POSTs, GETs and file downloads. Every call
 * is enqueued on OkHttp's threads. Results then go through sendSuccess or sendFailed, which either
 * call the ResultCallback on that thread or post it to the main thread through mDelivery. Text
 * responses are turned into the callback's declared type with Gson, while downloads stream the
 * body to a file and report its path. Bad URLs, network errors, non-2xx codes and parse failures
 * all end in onError.
 */
package com.galsadex.mworkstation.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.common.GSONUtil;
import com.galsadex.mworkstation.entity.chat.Mp3;
import com.galsadex.mworkstation.entity.chat.Mp4;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 共用的OkHttp客户端：表单POST、GET和文件下载，全部异步
 * 返回体按ResultCallback的类型参数用Gson解析（String则原样给出）；网络错误、非2xx和解析失败都走onError
 */
public class OkHttpClientManager {
    private static final String TAG = OkHttpClientManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from building
     * separate clients.
     */
    private static OkHttpClientManager instance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Connection attempts give up after 15 seconds and reads after 30 seconds without data;
        // both then surface as errors.
        mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        // Bound to the main looper so that posted callbacks run on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * 表单POST
     *
     * @param inBackground true时回调在网络线程上（回调自己做数据库等耗时工作），false时回调在主线程
     */
    public void postAsyn(String url, ResultCallback callback, HashMap<String, String> params, boolean inBackground) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string, because the form builder needs a value
                // for each key.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request;
        try {
            // Request.Builder throws on a malformed URL; this reports it through onError with a
            // null request instead of letting it reach the caller.
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (Exception e) {
            sendFailed(null, e, callback, inBackground);
            return;
        }
        deliverResult(request, callback, inBackground);
    }

    /**
     * GET，回调在主线程
     */
    public void getAsyn(String url, ResultCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            sendFailed(null, e, callback, false);
            return;
        }
        deliverResult(request, callback, false);
    }

    /**
     * 下载到destDir（文件名取url的最后一段），成功时回调给出文件路径；callback可以为null
     */
    public void downloadAsyn(String url, String destDir, ResultCallback callback) {
        download(url, destDir, null, callback);
    }

    /**
     * 下载语音到Constant.AUDIO_DIR/fileName
     */
    public void downloadMp3Asyn(Mp3 mp3, String fileName, ResultCallback callback) {
        download(mp3.getUrl(), Constant.AUDIO_DIR, fileName, callback);
    }

    /**
     * 下载视频到Constant.VIDEO_DIR/fileName
     */
    public void downloadMp4Async(Mp4 mp4, String fileName, ResultCallback callback) {
        download(mp4.getUrl(), Constant.VIDEO_DIR, fileName, callback);
    }

    private void download(final String url, final String destDir, final String fileName, final ResultCallback callback) {
        final Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            sendFailed(null, e, callback, false);
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback, false);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String name = fileName != null ? fileName : getFileName(url);
                    File dir = new File(destDir);
                    if (!dir.exists()) {
                        // mkdirs also creates missing parent directories; if it fails, the
                        // FileOutputStream below throws and the error goes to onError.
                        dir.mkdirs();
                    }
                    File file = new File(dir, name);
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Called only after the whole body has been written and flushed, so the
                    // callback sees a complete file.
                    sendSuccess(file.getAbsolutePath(), callback, false);
                } catch (Exception e) {
                    sendFailed(request, e, callback, false);
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private static String getFileName(String url) {
        String path = url.trim();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void deliverResult(final Request request, final ResultCallback callback, final boolean inBackground) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback, inBackground);
            }

            @Override
            public void onResponse(Response response) {
                Object result;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.urlString());
                    }
                    String body = response.body().string();
                    // A null callback, or one typed String, gets the raw body and Gson is skipped.
                    if (callback == null || callback.mType == String.class) {
                        result = body;
                    } else {
                        // A body that does not match mType makes Gson throw, and the catch turns
                        // that into onError.
                        result = GSONUtil.gson().fromJson(body, callback.mType);
                    }
                } catch (Exception e) {
                    sendFailed(request, e, callback, inBackground);
                    return;
                }
                // Kept outside the try so that an exception thrown by the callback itself is not
                // reported again as onError.
                sendSuccess(result, callback, inBackground);
            }
        });
    }

    private void sendFailed(final Request request, final Exception e, final ResultCallback callback, boolean inBackground) {
        // Logged even when no callback is given.
        Log.e(TAG, "request failed: " + e);
        if (callback == null) {
            return;
        }
        if (inBackground) {
            callback.onError(request, e);
        } else {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, e);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void sendSuccess(final Object result, final ResultCallback callback, boolean inBackground) {
        if (callback == null) {
            return;
        }
        if (inBackground) {
            callback.onResponse(result);
        } else {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(result);
                }
            });
        }
    }

    /**
     * 请求的回调；T取自子类声明的类型参数，返回体用Gson解析成T（T为String时原样给出），response可能为null
     */
    public static abstract class ResultCallback<T> {
        /**
         * The type T that Gson parses into, fixed once at construction.
         */
        final Type mType;

        public ResultCallback() {
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Class<?> clazz = subclass;
            // Walks up from the concrete class to the one that directly extends ResultCallback,
            // since only that class's declaration names T.
            while (clazz != null && clazz.getSuperclass() != ResultCallback.class) {
                clazz = clazz.getSuperclass();
            }
            if (clazz != null && clazz.getGenericSuperclass() instanceof ParameterizedType) {
                // Example: new ResultCallback<List<Doctor>>() {} is an anonymous direct subclass,
                // so mType becomes List<Doctor>.
                return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            }
            // A raw subclass with no type argument falls back to String, so it gets the body
            // unparsed.
            return String.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
