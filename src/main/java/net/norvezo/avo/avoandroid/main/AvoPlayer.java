/*
 * Drives a native video player (an IAvoPlayHandler) from a hidden WebView page over a JavaScript
 * bridge. A fresh start creates the WebView, loads the bridge page and registers handlers.
 * Messages arriving at "avoplayerHandler" then update the ad and pre-roll state and command the
 * current handler. Calling start while running hands playback to a new handler at the last known
 * position, and doingSwitch stays true until callHandlerReady finishes that switch. A background
 * thread reports onError if no such message arrives within 30 seconds, and destroy tears the
 * WebView and bridge down.
 */
package net.norvezo.avo.avoandroid.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import de.ixvoza.mobiletv.ConstantsUtil;

import net.norvezo.avo.avoandroid.utils.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AvoPlayer {

    private final String TAG = AvoPlayer.class.getSimpleName();

    /**
     * Time the timeout thread sleeps before checking for bridge activity: 30000 ms is 30 seconds.
     */
    private static final int TIMEOUT_IN_MILLI = 30000;

    /**
     * Position in whole seconds captured at a handler switch. callHandlerReady reuses it to
     * restart an ad at the same point.
     */
    private int onSwitchSeconds;

    private Context mContext;
    /**
     * Must be set before start, otherwise start only reports onError. Its movieSlug and movieTitle
     * are sent in the "ready" call.
     */
    public AvoConfig mConfig;
    private WebView mWebView;
    private WebViewJavascriptBridge mBridge;

    /**
     * Main source after editMainSource has run. A handler switch passes it to the new handler.
     */
    private String src;
    private String adSrc;
    /**
     * Starts true on a fresh start and changes only through setIsAd and play messages.
     */
    private boolean isAd;

    /**
     * Stays true until the first setIsAd false or play message. While true, the first change from
     * ad to main fires onPreRollsFinished and starts the main source.
     */
    private boolean preRoll;

    /**
     * Last position in milliseconds read from the handler by getCurrentTime. It is not refreshed
     * while a switch is in progress.
     */
    private int mCurrentPosition;

    private AvoAdListener mAdListener;
    private AvoSourceListener mSourceListener;

    private IAvoPlayHandler mCurrentPlayHandler;

    public boolean isRunning;

    public AvoPlayer(Context context) {
        mContext = context;
        Log.d(TAG, "AvoPlayer created");
    }

    /**
     * Delegates to start, so it either switches handlers on a running player or begins a new
     * session.
     */
    public void resume(IAvoPlayHandler handler) {
        start(handler);
    }

    public void start(IAvoPlayHandler playHandler) {
        // Without a config the handler gets the player only so that it can receive onError. No
        // WebView is created.
        if (mConfig == null) {
            playHandler.setPlayer(this);
            playHandler.onError();
        } else {
            // Default listeners are created only when none are set, so listeners set before start
            // are kept. destroy clears them, so the next start recreates the defaults.
            if (mAdListener == null) {
                mAdListener = new AvoAdListener();
            }
            if (mSourceListener == null) {
                mSourceListener = new AvoSourceListener();
            }
            // A running session keeps its WebView and bridge and only moves playback to the new
            // handler.
            if (isRunning) {

                switchAboPlayerObject(playHandler);
            } else {
                // A fresh session assumes an ad pre-roll until the page reports otherwise.
                isAd = true;
                isRunning = true;
                preRoll = true;
                mCurrentPlayHandler = playHandler;
                mCurrentPlayHandler.setPlayer(this);

                mWebView = new WebView(mContext) {
                };

                // clearCache(true) also drops disk-cached files, so the bridge page is fetched
                // again on each fresh start.
                mWebView.clearCache(true);

                mBridge = new WebViewJavascriptBridge(mContext, mWebView, new UserServerHandler());

                mWebView.loadUrl(ConstantsUtil.onServer("https://clients.bridgehost.example/customer/app-android/bridge-android.html"));

                // This call also starts the timeout thread, so the 30-second window begins here.
                registerBridgeHandler();
                registerBridgeHandlerForNativeControls();
                registerBridgeHandlerForAvoPlayer();

            }
        }
    }

    /**
     * Volatile because the timeout thread reads it. While it is true, the timeout raises no error
     * and getCurrentTime replays the stored position.
     */
    private volatile boolean doingSwitch;

    /**
     * Releases the old handler and gives the new one the main source at the current position. It
     * neither resets timedOut nor restarts the timeout thread.
     */
    private void switchAboPlayerObject(IAvoPlayHandler playHandler) {
        doingSwitch = true;
        // getCurrentPosition gives milliseconds; the handler takes whole seconds (12500 gives 12).
        onSwitchSeconds = mCurrentPosition / 1000;
        mCurrentPlayHandler.onReleaseFromAvoPlayer();
        mCurrentPlayHandler = playHandler;
        mCurrentPlayHandler.setPlayer(this);
        mCurrentPlayHandler.setSource(src, onSwitchSeconds);
    }

    // region REGISTER HANDLER
    private void playMainSource() {
        mCurrentPlayHandler.play();
    }

    /**
     * One thread per fresh start. destroy interrupts it, which ends the sleep through the catch
     * below without calling onError.
     */
    private Thread timeOutChecker;

    private void startTimeOutChecker() {
        timeOutChecker = new Thread() {
            @Override
            public void run() {
                super.run();
                // Set before sleeping. Any avoplayerHandler message clears it, so it is still true
                // after 30 seconds only if the page stayed silent.
                timedOut = true;
                try {
                    Thread.sleep(TIMEOUT_IN_MILLI);
                    if (timedOut) {
                        if (mCurrentPlayHandler != null && !doingSwitch) {
                            mCurrentPlayHandler.onError();
                        }
                        Log.d(TAG + " TIME", "Timeout: " + timedOut);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timeOutChecker.start();
    }

    public void onResume() {

    }

    public boolean getPreRollState() {
        return preRoll;
    }

    public void onPause() {

    }

    public void setAdListener(AvoAdListener listener) {
        mAdListener = listener;
    }

    public void setSourceListener(AvoSourceListener sourceListener) {
        mSourceListener = sourceListener;
    }

    public boolean isAd() {
        return isAd;
    }

    /**
     * Listeners are cleared in every case. Teardown runs only while running, so calling this on a
     * stopped player only resets the flags.
     */
    public void destroy() {
        Log.d(TAG, "Destroy called");
        mAdListener = null;
        mSourceListener = null;
        if (isRunning) {
            mCurrentPlayHandler.onReleaseFromAvoPlayer();
            mWebView.destroy();
            mBridge.isDestroyed(true);
            mBridge = null;
            mWebView = null;
            // Stops a pending timeout so it cannot fire onError after teardown.
            timeOutChecker.interrupt();
        }
        isRunning = false;
        doingSwitch = false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public String getMainSource() {
        return src;
    }

    public String getAdSrc() {
        return adSrc;
    }

    /**
     * Shared between the bridge callback, which clears it, and the timeout thread, which sets and
     * reads it.
     */
    private volatile boolean timedOut;

    private void registerBridgeHandlerForAvoPlayer() {
        if (mBridge != null) {
            mBridge.registerHandler("avoplayerHandler", new WebViewJavascriptBridge.WVJBHandler() {

                @Override
                public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
                    String logText;
                    JSONObject obj = new JSONObject();
                    String jsCallback = null;
                    // Any message, even malformed JSON, counts as activity and disarms the
                    // timeout.
                    timedOut = false;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("args")) {
                            obj = jsonObject.getJSONObject("args");
                        }
                        String action = jsonObject.get("action").toString();
                        if (action.equals("setIsAd")) {
                            // Comparing the string form accepts both a JSON boolean true and the
                            // string "true".
                            if (obj.get("isAd").toString().equals("true")) {
                                isAd = true;
                            } else {
                                isAd = false;
                                // Only the first change to main content while in pre-roll notifies
                                // the handler and the ad listener and starts playback. Later
                                // changes update isAd only.
                                if (preRoll) {
                                    mCurrentPlayHandler.onPreRollsFinished();
                                    if (mAdListener != null) {
                                        mAdListener.onPreRollFinished();
                                    }
                                    playMainSource();
                                }
                                preRoll = false;
                            }
                            mCurrentPlayHandler.onIsAdChanged(isAd);
                            logText = "action: " + action + " - " + isAd + "\n";
                            jsCallback = "true";
                        } else if (action.equals("setSrc")) {
                            src = obj.getString("src");
                            // The source passes through the source listener before the handler
                            // gets it, always starting at 0 seconds. The default listener returns
                            // it unchanged.
                            src = mSourceListener.editMainSource(src);
                            mCurrentPlayHandler.setSource(src, 0);
                            logText = "action: " + action + " - " + src + "\n";
                            jsCallback = "true";
                        } else if (action.equals("playInstreamAd")) {
                            adSrc = obj.getString("src");
                            // preRoll tells the handler whether this ad is part of the pre-roll.
                            mCurrentPlayHandler.setInstreamSource(adSrc, 0, preRoll);
                            logText = "action: " + action + " - " + adSrc + "\n";
                            jsCallback = "true";
                        } else if (action.equals("getCurrentTime")) {
                            int sendTime;
                            // During a switch the stored position is sent as is, without asking
                            // the handler.
                            if (!doingSwitch) {
                                mCurrentPosition = mCurrentPlayHandler.getCurrentPosition();
                                sendTime = mCurrentPosition;
                            } else {
                                sendTime = mCurrentPosition;
                            }
                            // Converts milliseconds to seconds as a float string: 12500 becomes
                            // "12.5".
                            jsCallback = sendTime / 1000f + "";

                            logText = "action: " + action + " - " + jsCallback;
                        } else if (action.equals("play")) {
                            // Leaves ad and pre-roll state without calling onPreRollsFinished or
                            // the ad listener.
                            isAd = false;
                            preRoll = false;
                            playMainSource();
                            jsCallback = "true";
                            logText = "action: " + action + " - " + src;
                        } else if (action.equals("playerReady")) {
                        } else if (action.equals("seekTo")) {
                            double targetTime = obj.getDouble("targetTime");
                            // The cast truncates the fraction: a targetTime of 42.9 seeks to 42.
                            mCurrentPlayHandler.seekTo((int) targetTime);
                            jsCallback = "true";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (responseCallback != null) {
                        responseCallback.callback(jsCallback);
                    }
                }
            });
        }
    }

    private void registerBridgeHandlerForNativeControls() {
        if (mBridge != null) {
            mBridge.registerHandler("nativeControls", new WebViewJavascriptBridge.WVJBHandler() {

                @Override
                public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
                    // Only logs the message and replies with a fixed string.
                    Log.v("WVJSB", "handler1 got:" + data);
                    if (responseCallback != null) {
                        responseCallback.callback("handler1 answer");
                    }
                }
            });
        }

    }

    /**
     * Starts the timeout and registers readyHandler. That handler answers by calling the page's
     * "ready" handler with the movie JSON. JSONObject.quote escapes each value into a JSON string
     * literal, so a slug of abc is sent as "abc".
     */
    private void registerBridgeHandler() {
        if (mBridge != null) {
            startTimeOutChecker();
        }
        mBridge.registerHandler("readyHandler", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
                mBridge.callHandler("ready", "{\"movie\":{\"slug\": " + JSONObject.quote(mConfig.movieSlug) + ", \"title\":" + JSONObject.quote(mConfig.movieTitle) + "}}");
            }
        });
    }

    /**
     * Passed as the bridge's default handler. It replies to the page and then sends it two
     * messages of its own.
     */
    class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {
        @Override
        public void handle(String s, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
            if (responseCallback != null) {
                responseCallback.callback("Java said:Right back atcha");
            }
            mBridge.send("I expect a response!", new WebViewJavascriptBridge.WVJBResponseCallback() {

                @Override
                public void callback(String data) {
                    Log.v("WVJSB", "Got response! " + data);
                }
            });
            mBridge.send("Hi");
        }
    }

    // endregion //REGISTER HANDLER

    // region CALL HANDLERS

    public void callHandlerOpenAd(final Activity mActivity) {
        // Works only during an ad. It asks the page for the click target and opens the returned
        // URL with ACTION_VIEW in the given activity. A null reply opens nothing, and a missing
        // viewer app is caught.
        if (isAd) {
            if (mBridge != null) {
                mBridge.callHandler("nativeControls", "{\"action\": \"click\"}", new WebViewJavascriptBridge.WVJBResponseCallback() {

                    @Override
                    public void callback(String data) {
                        Log.d(TAG, "opening Webbrowser with url: " + data);
                        if (data == null) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                        try {
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tells the page that playback ended. The reply is ignored.
     */
    public void callHandlerEnd() {
        if (mBridge != null) {
            mBridge.callHandler("nativeControls", "{\"action\": \"ended\"}", new WebViewJavascriptBridge.WVJBResponseCallback() {

                @Override
                public void callback(String data) {
                }
            });
        }
    }

    /**
     * Outside a switch it tells the page the player is ready. During a switch it finishes the
     * switch instead, without notifying the page: an ad restarts at onSwitchSeconds, and main
     * content is started here only when the handler cannot instream. Then doingSwitch is cleared.
     */
    public void callHandlerReady() {
        if (!doingSwitch) {
            if (mBridge != null) {
                mBridge.callHandler("nativeControls", "{\"action\": \"ready\"}", new WebViewJavascriptBridge.WVJBResponseCallback() {

                    @Override
                    public void callback(String data) {
                    }
                });
            }
        } else {
            if (isAd) {
                mCurrentPlayHandler.setInstreamSource(adSrc, onSwitchSeconds, preRoll);
            } else {
                if (!mCurrentPlayHandler.canInstream()) {
                    playMainSource();
                }
            }
            doingSwitch = false;
        }
    }
    // endregion //CALL HANDLERS


}
