/*
 * Bridges a web page's script calls to a native live video player. open() parses JSON options,
 * starts MainActivity inside a LocalActivityManager, and attaches that activity's decor view
 * either to the web view, so it scrolls with the page, or to the current window; close() detaches
 * the view and destroys the activity. The control methods act on the static player only while
 * mPlayerDecorView is non-null, which serves as the "open" flag, and start() also needs a
 * successful init(). Static fields hold the player, view, manager and last opened instance, so the
 * static lifecycle hooks and callbackToJs can reach them without an instance.
 */
package com.tencent.rtmp.demo.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;





public class EUExQCloudAV extends EUExBase {
    public static final String TAG = "EUExQCloudAV";

    public static final String CB_INITED = "uexQcloudAV.initCallback";
    public static final String CB_PLAY_SUCCESSED = "uexQcloudAV.cbDoPlaySuccessCallback";
    public static final String CB_PLAY_FINISHED = "uexQcloudAV.cbDoPlayEndCallback";
    public static final String CB_SHOPBTN_CLICKED = "uexQcloudAV.cbDoShoppingBtnCallback";
    public static final String CB_BACKBTN_CLICKED = "uexQcloudAV.cbDoBackBtnCallback";
    public static final String CB_GET_CURTIME = "uexQcloudAV.cbGetCurrentTime";
    public static final String CB_SEEK_ERROR = "uexQcloudAV.cbSeekToCallback";

    /**
     * Taken from the main activity's player fragment in open(); static so that
     * onActivityPause/onActivityResume can reach it.
     */
    static LivePlayerActivity player;
    private RelativeLayout.LayoutParams lp;
    /**
     * Non-null exactly while a player view is attached; every control method checks it before
     * touching player.
     */
    private static View mPlayerDecorView;
    /**
     * Created once and reused by later opens; close() destroys only the "TAG_Video" activity, not
     * the manager.
     */
    private static LocalActivityManager mgr;
    private String videoPlayerViewTag = "Video_Player_View";
    /**
     * Attach mode used by the open() that attached the view, so that close() removes the view the
     * same way.
     */
    private boolean scrollWithWeb = false;
    MainActivity mainActivity;
    /**
     * Set true only by an init() whose check passes; only start() reads it.
     */
    private Boolean inited;

    public EUExQCloudAV(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
        inited=false;
    }

    /**
     * Resumes only if the pause hook stopped a playing player; if the player was already idle at
     * pause, isAlreadyStop is false and nothing resumes.
     */
    public static void onActivityResume(Context context) {
        if (mPlayerDecorView != null && isAlreadyStop) {
            player.onResume();
        }
    }

    public static void onActivityPause(Context context) {
        if (mPlayerDecorView != null) {
            // Records whether playback was running, so the resume hook does not start a video the
            // user had left stopped.
            if (player.isPlaying()) {
                player.onPause();
                isAlreadyStop = true;
            } else {
                isAlreadyStop = false;
            }
        }
    }

    public static boolean isAlreadyStop = false;

    /**
     * Instance from the most recent open(); callbackToJs is a no-op while this is null, so
     * callbacks before any open() are dropped.
     */
    private static EUExQCloudAV sdk = null;

    private void callBackPluginJs(String methodName, String jsonData){
        // Calls the named function only if it is defined, passing jsonData inside single quotes;
        // e.g. CB_INITED with "0" yields
        // javascript:if(uexQcloudAV.initCallback){uexQcloudAV.initCallback('0');}.
        String js = "javascript:" + "if(" + methodName + "){"
                + methodName + "('" + jsonData +  "');}";

        onCallback(js);
    }

    public static void callbackToJs(String methodName, String jsonData){
        if(sdk != null) {
            sdk.callBackPluginJs(methodName, jsonData);
        }
    }

    @Override
    protected boolean clean() {
        Log.i(TAG, "~~~~~~do clean");
        return true;
    }

    public void open(String[] parm) {
        // Assigned before validation, so even an open() that fails redirects static callbacks to
        // this instance.
        sdk = this;

        if (parm == null || parm.length < 1) {
            errorCallback(0, 0, "error params!");
            return;
        }
        // Screen size supplies the default width and height when the JSON omits them.
        WindowManager wm = ((Activity)mContext).getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        Log.i(TAG, "screenWidth:"+ screenWidth + "     screenHeight:"+screenHeight);

        try {
            JSONObject jsonObject = new JSONObject(parm[0]);
            int startTime = jsonObject.optInt("startTime", 0);
            boolean autoStart = jsonObject.optBoolean("autoStart", false);
            boolean forceFullScreen = jsonObject.optBoolean("forceFullScreen", false);
            boolean showCloseButton = jsonObject.optBoolean("showCloseButton", false);
            boolean showScaleButton = jsonObject.optBoolean("showScaleButton", false);
            int width = jsonObject.optInt("width", screenWidth);
            int height = jsonObject.optInt("height", screenHeight);
            int x = jsonObject.optInt("x", 0);
            int y = jsonObject.optInt("y", 0);
            // Shadows the field; the field is updated only after the already-open check passes.
            boolean scrollWithWeb = jsonObject.optBoolean("scrollWithWeb", true);

            // A missing "data" array or an empty one throws JSONException: no view is opened and
            // the page gets the error callback.
            JSONArray ja = jsonObject.getJSONArray("data");

            // Only the first entry of "data" is used; further entries are ignored.
            JSONObject j = ja.getJSONObject(0);
            String url = j.optString("url", null);
            String roomName = j.optString("desc", null);
            int videoType = j.optInt("videoType", 0);
            Log.i("~~~~~~~~~~~~~~~~~~~~`", "" + roomName);

            // Full-screen overrides the other flags: with forceFullScreen true and scrollWithWeb
            // true, the view still goes to the current window at MATCH_PARENT with a close button.
            if (forceFullScreen == true){
                showCloseButton = true;
                showScaleButton = false;
                scrollWithWeb = false;
            }

            final VideoPlayerConfig config = new VideoPlayerConfig();
            config.setX(x);
            config.setY(y);
            config.setWidth(width);
            config.setHeight(height);

            config.setStartTime(startTime);
            config.setAutoStart(autoStart);
            config.setForceFullScreen(forceFullScreen);
            config.setShowCloseButton(showCloseButton);
            config.setShowScaleButton(showScaleButton);
            config.setScrollWithWeb(scrollWithWeb);

            // This check comes after parsing, so a second open() with bad JSON still gets the error
            // callback; it creates no other view, and the stored mode stays that of the open view.
            if (mPlayerDecorView != null) {
                Log.i("uexVideo","already open");
                return;
            }
            this.scrollWithWeb = scrollWithWeb;

            Intent intent = new Intent();
            intent.setClass(mContext, MainActivity.class);

            intent.putExtra("title", roomName);
            intent.putExtra("url", url);
            intent.putExtra("videoType", videoType);

            if (mgr == null) {
                // dispatchCreate(null) brings the new manager to the created state before
                // startActivity is called on it.
                mgr = new LocalActivityManager((Activity) mContext, true);
                mgr.dispatchCreate(null);
            }

            mPlayerDecorView = mgr.startActivity("TAG_Video", intent).getDecorView();

            // Looked up under the same "TAG_Video" id used for startActivity, so both refer to the
            // activity just started.
            mainActivity = (MainActivity)mgr.getActivity("TAG_Video");

            player = mainActivity.getMPlayerFragment();

            // Local lp shadows the field and is used only by the window branch below.
            RelativeLayout.LayoutParams lp = null;
            if (config.getForceFullScreen())
            {
                lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.leftMargin = 0;
                lp.topMargin = 0;
            }
            else
            {
                lp = new RelativeLayout.LayoutParams(width, height);
                lp.leftMargin = x;
                lp.topMargin = y;
            }
            if (config.getScrollWithWeb())
            {
                // The web-view branch uses the raw width, height, x and y, and the tag lets
                // close() remove the view by tag.
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
                addViewToWebView(mPlayerDecorView, layoutParams, videoPlayerViewTag);
            }
            else
            {
                addView2CurrentWindow(mPlayerDecorView, lp);
            }

            Log.i(TAG, "~~~~~~~~~~~~~~~~~~~~~~");
        }catch (JSONException e){
            Log.i(TAG, e.getMessage());
            errorCallback(0, 0, "error params!");
        }
    }

    /**
     * Converts RelativeLayout params to FrameLayout params, copying size and left/top margins;
     * NO_GRAVITY makes those margins position the view from the top-left corner.
     */
    private void addView2CurrentWindow(View child, RelativeLayout.LayoutParams parms) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parms.width, parms.height);
        lp.gravity = Gravity.NO_GRAVITY;
        lp.leftMargin = parms.leftMargin;
        lp.topMargin = parms.topMargin;
        mBrwView.addViewToCurrentWindow(child, lp);

    }

    /**
     * Does nothing when no view is open; clears the open flag before destroying the hosted
     * activity.
     */
    public void close(final String[] parm) {
        if (mPlayerDecorView != null) {

            // Removal must mirror how open() attached the view, which depends on the scrollWithWeb
            // value stored by the open() that attached it.
            if (scrollWithWeb) {
                Log.d("remove_player", "videoPlayerViewTag");
                removeViewFromWebView(videoPlayerViewTag);
            } else {
                Log.d("remove_player", "mPlayerDecorView");
                removeViewFromCurrentWindow(mPlayerDecorView);
            }
            mPlayerDecorView = null;
            mgr.destroyActivity("TAG_Video", true);
        }
    }

    /**
     * Calls made before a successful init() are silently ignored, even with a view open.
     */
    public void start(String[] parm) {
        if (inited && mPlayerDecorView != null) {
            player.doPlay();

        }
    }

    public void stop(String[] parm) {
        if (mPlayerDecorView != null) {
            player.doStop();

        }
    }

    /**
     * Goes through the static MainActivity.me rather than player; a non-numeric parm[0] throws
     * NumberFormatException.
     */
    public void shoping(String[] parm) {
        if (mPlayerDecorView != null) {
            MainActivity.me.setShopping(Integer.parseInt(parm[0]));
        }
    }

    public void bulletScreen(String[] parm) {
        if (mPlayerDecorView != null) {
            // Only the value 1 turns bullet comments on; any other integer turns them off.
            player.setDanMuStatus(Integer.parseInt(parm[0]) == 1);
        }
    }

    public void bulletScreenText(String[] parm) {
        if (mPlayerDecorView != null) {
            player.addDanMu(parm[0]);
        }
    }

    /**
     * The integer in parm[0] is passed to MainActivity.me unchanged.
     */
    public void showMenu(String[] parm) {
        if (mPlayerDecorView != null) {
            MainActivity.me.switchHeader(Integer.parseInt(parm[0]));
        }
    }

    public void viewCount(String[] parm) {
        if (mPlayerDecorView != null) {
            player.setVideoCount(Integer.parseInt(parm[0]));
        }
    }

    /**
     * The result goes to the page via CB_INITED as "-1" (refused) or "0" (accepted); parm[0] is
     * not read.
     */
    public void init(String[] parm) {
        Log.i(TAG, "do init");
        Date now = new Date();
        long nowSeconds = now.getTime() / 1000;
        // parm[1] is a timestamp in seconds; starting is refused once it has passed
        int deadline = Integer.parseInt(parm[1]);
        // Refusal needs both conditions: the timestamp has passed and it is below a fixed
        // constant; otherwise init succeeds.
        if (deadline <= nowSeconds && deadline < 1535540965) {
            callBackPluginJs(CB_INITED, "-1");
        } else {
            inited=true;
            callBackPluginJs(CB_INITED, "0");
        }
    }

    /**
     * Resumes via doResume and, unlike start(), does not check inited.
     */
    public void play(String[] parm) {
        if (mPlayerDecorView != null) player.doResume();
    }

    public void pause(String[] parm) {
        if (mPlayerDecorView != null) player.doPause();
    }

    public void getCurrentTime(String[] parm) {
        // Reports progressGet() as a string through the static path, which delivers it to the
        // instance stored by the last open().
        if (mPlayerDecorView != null) callbackToJs(CB_GET_CURTIME, "" + player.progressGet());
    }

    public void seekTo(String[] parm) {
        if (mPlayerDecorView != null) {
            // The callback with an empty payload is sent only when player.seekTo returns true.
            if (player.seekTo(Integer.parseInt(parm[0]))) {
                callbackToJs(CB_SEEK_ERROR, "");
            }
        }
    }

    /**
     * Swaps the source of an open player; the auto-play flag is read from top-level "startPlay",
     * not "autoStart" as in open(), and "desc" becomes the title.
     */
    public void setUrl(String[] parm) {
        Log.i(TAG, "setUrl a");
        if (mPlayerDecorView != null) {
            Log.i(TAG, "setUrl b");
            Log.i(TAG, "setUrl d");
            try {
                Log.i(TAG, "setUrl ");
                JSONObject jsonObject = new JSONObject(parm[0]);

                JSONArray ja = jsonObject.getJSONArray("data");

                JSONObject j = ja.getJSONObject(0);
                Log.i(TAG, "setUrl f");
                String url = j.optString("url", null);
                String roomName = j.optString("desc", null);
                int videoType = j.optInt("videoType", 0);
                boolean autoStart = jsonObject.optBoolean("startPlay", false);
                Log.i(TAG, "setUrl g");
                // Playback is stopped only once the JSON is parsed, so a malformed payload leaves
                // the old URL playing.
                player.doStop();
                mainActivity.setTitle(roomName);
                // Play type is set before the URL so the player knows the stream type when the new
                // source is set.
                player.setPlayType(videoType);
                player.setUrl(url);
                Log.i(TAG, "setUrl h");
                // Without startPlay the player stays stopped on the new URL until start() or
                // play() is called.
                if (autoStart) player.doPlay();
            } catch (JSONException e) {
                e.printStackTrace();
                errorCallback(0, 0, "error params!");
            }

        }else{
            Log.i(TAG, "setUrl c");
        }
        Log.i(TAG, "setUrl i");

    }
}
