package com.galsadex.mworkstation.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与页面交互的 WebView。页面端是 assets/WebViewJavascriptBridge.js：
 * 页面有消息时把隐藏 iframe 指向 yy://__QUEUE_MESSAGE__/，这里随即执行 _fetchQueue()，
 * 页面再以 yy://return/_fetchQueue/ + encodeURIComponent(消息数组的 JSON) 交出消息。
 * 消息 {handlerName, data, callbackId} 交给注册的 BridgeHandler（无 handlerName 时交给默认处理），
 * 回复以 {responseId, responseData} 经 _handleMessageFromNative 送回页面；Java 的 callHandler 反向同理。
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    /**
     * handleBridgeUrl consumes every URL with this prefix, whatever follows it.
     */
    static final String BRIDGE_SCHEME = "yy://";
    static final String RETURN_FETCH_QUEUE = "yy://return/_fetchQueue/";
    private static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    private static final String BRIDGE_SCRIPT = "WebViewJavascriptBridge.js";

    /**
     * Keyed by handlerName; registering again under the same name replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> mMessageHandlers = new HashMap<>();
    /**
     * Keyed by the callbackId created in callHandler; an entry is removed only when a reply with
     * that responseId arrives.
     */
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<>();
    /**
     * Used for page messages without a handlerName; if setDefaultHandler sets it to null, such
     * messages are only logged.
     */
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    //页面加载完成前 Java 发出的消息，注入脚本后再发
    private List<JSONObject> mStartupMessages = new ArrayList<>();
    /**
     * Pre-incremented, so the first callbackId reads JAVA_CB_1_ followed by the current time in
     * milliseconds.
     */
    private long mUniqueId = 0;
    /**
     * Lets dispatchMessage move loadUrl onto the main thread when it is called from another
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The injected script and every javascript: URL the bridge loads need JavaScript enabled.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mMessageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 调用页面以 registerHandler 注册的处理；页面的回复交给 responseCallback。
     */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data);
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                mResponseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is queued even if building it failed part-way, so the page still receives
        // whatever fields were set.
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        // The list is non-null only until the first onPageFinished; because it is never recreated,
        // messages sent during later page loads are dispatched at once.
        if (mStartupMessages != null) {
            mStartupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // JSON 本身就是页面脚本里的对象字面量；'%' 只会出现在字符串里，写成 \u0025 以免 javascript: 地址被解码
        final String js = JS_HANDLE_MESSAGE + message.toString().replace("%", "\\u0025") + ");";
        // loadUrl runs at once on the main thread; from other threads it is posted, and posted
        // calls keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }

    /**
     * 页面加载完成：注入页面端脚本，再发出加载期间排队的消息。
     */
    void onPageFinished() {
        // The script is read and injected again on every finished page load.
        String script = readBridgeScript();
        if (script != null) {
            loadUrl("javascript:" + script);
        }
        if (mStartupMessages != null) {
            // The list is set to null before dispatching, so replies queued from now on go
            // straight to the page.
            List<JSONObject> messages = mStartupMessages;
            mStartupMessages = null;
            for (JSONObject message : messages) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * @return true 表示是桥的地址，已处理，不再交给 WebView 加载
     */
    boolean handleBridgeUrl(String url) {
        // Returning false lets the client fall through to normal WebView loading.
        if (url == null || !url.startsWith(BRIDGE_SCHEME)) {
            return false;
        }
        if (url.startsWith(RETURN_FETCH_QUEUE)) {
            try {
                // URLDecoder turns '+' into a space, which matches encodeURIComponent because that
                // writes a literal plus as %2B.
                handleMessages(URLDecoder.decode(url.substring(RETURN_FETCH_QUEUE.length()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            loadUrl(JS_FETCH_QUEUE);
        }
        // True even for malformed bridge URLs, so the WebView never tries to load them.
        return true;
    }

    private void handleMessages(String messagesJson) {
        JSONArray messages;
        try {
            // If the payload is not a JSON array, the whole batch is dropped and logged.
            messages = new JSONArray(messagesJson);
        } catch (JSONException e) {
            Log.e(TAG, "bad message queue: " + messagesJson);
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            String responseId = message.optString("responseId", null);
            // A message with a responseId is a reply to callHandler; replies with an unknown or
            // already used id are ignored.
            if (responseId != null) {
                //页面对 Java 调用的回复
                CallBackFunction function = mResponseCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(message.optString("responseData", null));
                }
                continue;
            }
            // When the page sent no callbackId, this is null and the reply function below does
            // nothing.
            final String callbackId = message.optString("callbackId", null);
            CallBackFunction responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId).put("responseData", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply goes through queueMessage, so before the first page load finishes
                    // it waits in mStartupMessages.
                    queueMessage(response);
                }
            };
            String handlerName = message.optString("handlerName", null);
            // A message without a handlerName goes to the default handler. A name with no
            // registered handler is only logged, and the page gets no reply.
            BridgeHandler handler = handlerName == null ? mDefaultHandler : mMessageHandlers.get(handlerName);
            if (handler != null) {
                handler.handler(message.optString("data", null), responseFunction);
            } else {
                Log.e(TAG, "no handler for " + handlerName);
            }
        }
    }

    //读取页面端脚本；以 // 开头的行是说明，其余各行以空格连成一行
    private String readBridgeScript() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(BRIDGE_SCRIPT), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Whole-line // comments are dropped because once the lines are joined into one,
                // such a comment would swallow all the code after it. The script therefore must
                // not rely on line breaks to end statements.
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("//")) {
                    sb.append(line).append(' ');
                }
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + BRIDGE_SCRIPT, e);
            // Null means nothing is injected; onPageFinished still dispatches the queued messages.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
