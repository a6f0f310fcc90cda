/*
 * JSON message bridge between Java and the page loaded in a WebView. Outgoing calls go through
 * sendData, which can register a response callback under a generated id, and dispatchMessage,
 * which injects the message through loadUrl on the main thread. Incoming calls arrive on
 * _handleMessageFromJs, are moved to the main thread, and are either routed as a reply to a stored
 * callback or passed to a named or default handler, together with a callback that sends the reply
 * back.
 */
package net.norvezo.avo.avoandroid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Message bridge between the Java side and the page in a WebView.
 * <p>
 * The page sends a message by calling {@code _WebViewJavascriptBridge._handleMessageFromJs(json)}
 * with a JSON object {@code {handlerName?, data?, callbackId?}} or, to answer a Java call,
 * {@code {responseId, responseData}}. A message without a handlerName goes to the handler given
 * to the constructor. Java sends the same shapes to the page with
 * {@code javascript:WebViewJavascriptBridge._handleMessageFromJava(json)}.
 */
public class WebViewJavascriptBridge {

    private final WebView mWebView;
    private final WVJBHandler messageHandler;
    /**
     * Handlers the page can reach by handlerName. A second registration under the same name
     * replaces the first.
     */
    private final Map<String, WVJBHandler> messageHandlers = new HashMap<>();
    /**
     * Callbacks waiting for the page's reply, keyed by the callbackId sent with the request. Each
     * is removed when its reply arrives.
     */
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only ever counts up, so each request in a bridge's life gets its own callback id.
     */
    private long uniqueId;
    private boolean destroyed;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewJavascriptBridge(Context context, WebView webView, WVJBHandler handler) {
        mWebView = webView;
        messageHandler = handler;
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page must use this exact object name when it calls _handleMessageFromJs.
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
    }

    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback responseCallback);
    }

    public interface WVJBResponseCallback {
        void callback(String data);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, WVJBResponseCallback responseCallback) {
        sendData(data, responseCallback, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
        sendData(data, responseCallback, handlerName);
    }

    /** A destroyed bridge drops every message in both directions. */
    public void isDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    private void sendData(String data, WVJBResponseCallback responseCallback, String handlerName) {
        try {
            JSONObject message = new JSONObject();
            message.put("data", data);
            if (responseCallback != null) {
                // The first request with a callback gets "java_cb_1", the next "java_cb_2", and so
                // on.
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            dispatchMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchMessage(final JSONObject message) {
        // Checked here and again inside the posted runnable, because the bridge may be destroyed
        // between posting and running.
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    // The message is built with JSONObject.toString, so it is inserted into the
                    // script as a JSON literal.
                    mWebView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromJava(" + message.toString() + ");");
                }
            }
        });
    }

    /** Called by the page, on a WebView thread; the message is handled on the main thread. */
    @JavascriptInterface
    public void _handleMessageFromJs(final String json) {
        // Posting to the main thread means handlers run and responseCallbacks is used there, not
        // on the WebView's binder thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(json);
            }
        });
    }

    private void handleMessage(String json) {
        if (destroyed) {
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("responseId")) {
                // remove makes each callback fire at most once. A reply with an unknown or already
                // used id is dropped.
                WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    callback.callback(message.isNull("responseData") ? null : message.getString("responseData"));
                }
                return;
            }
            WVJBResponseCallback responseCallback = null;
            if (message.has("callbackId")) {
                final String callbackId = message.getString("callbackId");
                // Only requests that sent a callbackId get a callback. Calling it sends a
                // responseId/responseData message back to the page.
                responseCallback = new WVJBResponseCallback() {
                    @Override
                    public void callback(String data) {
                        try {
                            JSONObject response = new JSONObject();
                            response.put("responseId", callbackId);
                            response.put("responseData", data);
                            dispatchMessage(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            // A handlerName that was never registered gives null, and the message is dropped.
            // Without a handlerName, the constructor's handler takes the message.
            WVJBHandler handler = message.has("handlerName") ? messageHandlers.get(message.getString("handlerName")) : messageHandler;
            if (handler != null) {
                handler.handle(message.isNull("data") ? null : message.optString("data"), responseCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
