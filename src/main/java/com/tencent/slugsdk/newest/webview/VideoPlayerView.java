/*
 * A video player view that embeds the player returned by IPlayVideo.getView() at the bottom of a
 * FrameLayout and stacks its own overlays above it: a controller bar with play/pause, seek bar,
 * time labels, definition label and fullscreen button, plus a title bar, a definition panel, a
 * replay button, a loading spinner and a tip text. The constructor copies drawables from
 * VideoInfo, sets up the player through initSupperPlayer, and then starts loading at once on WIFI.
 * Otherwise it waits for a tap on the replay button. Player listener callbacks post their UI work
 * to playTimeHandler, which also runs the one-second progress ticker and the five-second
 * auto-hide. The host drives the view with pause/start, reload, orienChanged and release, and
 * hears of mode switches and teardown through VideoPlayerCallback. Shared flags such as isPlaying,
 * isPlayingBeforePause, enterBackground, initedMediaPlayer and isPlayedFailed decide what each tap
 * and callback does.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.model.IPlayVideo;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.newest.webview.adapter.DefinitionItemAdapter;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoPlayerView extends FrameLayout{
    private static final String TAG = "VideoPlayerView";

    /**
     * Milliseconds per second. It is the delay unit for the ticker and the divisor that turns
     * player millisecond values into seconds for the time labels.
     */
    private static final int ONE_SECOND = 1000;
    /**
     * Takes minutes then seconds, each padded to at least two digits. Minutes are not capped at
     * 59, so 6,000,000 ms formats as "100:00".
     */
    private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";

    private ImageView startPauseBtn = null;
    private SeekBar progressBar = null;
    private TextView currentPlayTime = null;
    private TextView totalTime = null;
    private TextView definition = null;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this view. Posted UI updates, the ticker and the hide timer all run there, and
     * release() drops all of them in one call.
     */
    private Handler playTimeHandler = new Handler();
    /**
     * The ticker that is currently scheduled, or null. It is kept so releasePlayTimeHandler can
     * remove exactly this runnable.
     */
    private Runnable playTimeRunnable = null;
    /**
     * Non-null while a hide is pending. delayHideUi checks it so that only one hide is ever
     * queued.
     */
    private Runnable hideUiRunnable = null;
    /**
     * Set by onPrepare and flipped at the end of each startPauseBtn click. Video taps, pause() and
     * the start/pause handler branch on it.
     */
    private boolean isPlaying = false;
    /**
     * The Activity taken from the weak reference. It is held strongly until release() sets it to
     * null.
     */
    private Activity context = null;

    // 播放控制ui布局
    private LinearLayout playerController = null;
    // 播放标题ui布局
    private LinearLayout playerTitle = null;
    /**
     * The definition picker panel. It is built on the first net info update and set back to null
     * by reload, onError and release.
     */
    private FrameLayout playerDefinition = null;

    // 标记全屏还是普通模式
    private boolean   fullscreen = false;
    // 记录进入后台前是否播放中
    private boolean   isPlayingBeforePause = true;
    /**
     * Rebound by each getPlayerUi call, so it always points at the newest controller's button.
     */
    private ImageView fullScreenBtn = null;
    /**
     * The mode the view was created in. When true, the fullscreen and back buttons release the
     * view instead of toggling, and reload() resets fullscreen to this value.
     */
    private boolean   isFullscreenBeforeSwitch = false;
    /**
     * The window's root view. release() removes this view from it, so the host is expected to have
     * added this view there.
     */
    private ViewGroup decorView = null;
    /**
     * The spinner is created by initCustomMediaPlayer. reload keeps the reference for later
     * spinner shows, while release sets it to null.
     */
    private ProgressBar loading = null;
    // 拖动进度条时选中的播放位置（毫秒）
    private int currentPostion = 0;
    // 当前选中的清晰度配置
    private int selectedPostion = -1;
    /**
     * May be null. Every call site checks it before use.
     */
    private VideoPlayerCallback callback;
    /**
     * The list from the latest net info update. Its indexes match the panel rows and
     * selectedPostion.
     */
    private List<String> defnInfos = null;
    /**
     * This is the ListView itself. VideoInfo.definitionList, with the same name, is the resource
     * id used to find it.
     */
    private ListView definitionList = null;
    private DefinitionItemAdapter definitionItemAdapter = null;
    // 标记视频是否在后台
    private boolean enterBackground = false;
    // 重新播放按钮
    private ImageView replayBtn = null;
    /**
     * Static, so one confirming tap on the replay button lets later instances in this process skip
     * the non-WIFI prompt. The shown code only ever sets it to true.
     */
    private static boolean allowAutoPlayInNoWifi;
    /**
     * False while the view waits for the non-WIFI confirmation, and true once
     * initCustomMediaPlayer has run. The replay tap and reload() branch on it.
     */
    private boolean initedMediaPlayer     = false;
    /**
     * Static. While it is false, initSupperPlayer reads the config and builds a new PlayVideo; the
     * shown code only reads it.
     */
    private static boolean initedSupperPlayer;
    /**
     * Guards the panel build so that only the first net info update after a load or reload creates
     * the definition panel.
     */
    private boolean addedPlayerDefinition = false;

    /**
     * Sent as videoDefine in every VideoParam built here, on the first load and on each reload.
     */
    private static final String VIDEO_DEFINE = "shd";
    /**
     * One TextView reused for both the non-WIFI prompt and the failure message. The paths that add
     * it again first remove it from this view.
     */
    private TextView playerTipsText = null;

    /**
     * Stays null when initSupperPlayer returns early. addMediaPlayer then adds neither a player
     * nor controls.
     */
    private IPlayVideo playVideo;
    private String     APP_KEY;
    private int        PLAT_FORM;
    private String     STDFROM;
    private String     currentVid = null;
    private String     currentTitle = null;

    /**
     * Set by onError and cleared by reload(). While it is true, the replay button reloads the
     * current vid instead of resuming.
     */
    private boolean isPlayedFailed = false;

    private boolean isPortraitFullscreen = false;

    /**
     * These static drawables are shared by all instances and are copied from VideoInfo, under the
     * class lock, in each constructor.
     */
    private static Drawable playDrawable            = null;
    private static Drawable pauseDrawable           = null;
    private static Drawable enterFullscreenDrawable = null;
    private static Drawable exitFullscreenDrawable  = null;
    private static Drawable progressDrawable        = null;
    private static Drawable loadingDrawable         = null;
    private static Drawable replayDrawable          = null;

    /**
     * A process-wide cache of resource ids and drawables. They are found by name in the host
     * package through getIdentifier, not through compile-time R constants.
     */
    public static class VideoInfo {

        public static int layoutPlayerTitle;
        public static int layoutPlayerDefinition;
        public static int layoutPlayerController;

        public static int videoTitle;
        public static int backBtn;
        public static int definitionList;

        public static int startPauseBtn;
        public static int currentPlayTime;
        public static int totalTime;
        public static int progressBar;
        public static int definition;
        public static int fullScreenBtn;

        public static Drawable playDrawable;
        public static Drawable pauseDrawable;
        public static Drawable enterFullscreenDrawable;
        public static Drawable exitFullscreenDrawable;
        public static Drawable progressDrawable;
        public static Drawable loadingDrawable;
        public static Drawable replayDrawable;

        /**
         * Fills each entry that is still empty. Resources.getIdentifier returns 0 for a missing
         * name, so an id left at 0 is looked up again on the next call. This must run before a
         * VideoPlayerView is built, because the constructor copies the drawables and later code
         * inflates and finds views by these ids.
         */
        public static void setResourceFn(Context context){
            try {
                Resources resources = context.getResources();
                String packageName = context.getPackageName();

                // Resources.getDrawable throws NotFoundException for id 0. The catch below then
                // skips every lookup after the failing one in this call, while entries already
                // filled are kept.
                if (playDrawable == null) {
                    playDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn__play", "drawable", packageName));
                }
                if (pauseDrawable == null) {
                    pauseDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_pause", "drawable", packageName));
                }
                if (enterFullscreenDrawable == null) {
                    enterFullscreenDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_enter_fullscreen", "drawable", packageName));
                }
                if (exitFullscreenDrawable == null) {
                    exitFullscreenDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_exit_fullscreen", "drawable", packageName));
                }
                if (progressDrawable == null) {
                    progressDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packageName));
                }

                if (loadingDrawable == null) {
                    loadingDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_loading_animation", "drawable", packageName));
                }

                if (replayDrawable == null) {
                    replayDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_replay", "drawable", packageName));
                }

                // Layout ids used by addPlayerTitle, addPlayerDefinition and getPlayerUi.
                // Inflating with id 0 throws, and that is caught in each of those methods.
                if(layoutPlayerTitle == 0){
                    layoutPlayerTitle = resources.getIdentifier("slugsdk_video_player_title", "layout", packageName);
                }
                if(layoutPlayerDefinition == 0){
                    layoutPlayerDefinition = resources.getIdentifier("slugsdk_video_player_definition", "layout", packageName);
                }
                if(layoutPlayerController == 0){
                    layoutPlayerController = resources.getIdentifier("slugsdk_video_player_controller", "layout", packageName);
                }

                // View ids inside the inflated layouts. findViewById with 0 returns null, and the
                // later dereference throws into the caller's catch.
                if(videoTitle == 0){
                    videoTitle = resources.getIdentifier("slugsdkVideoTitle", "id", packageName);
                }
                if(backBtn == 0){
                    backBtn = resources.getIdentifier("slugsdkVideoBackBtn", "id", packageName);
                }
                if(definitionList == 0){
                    definitionList = resources.getIdentifier("slugsdkVideoDefinitionList", "id", packageName);
                }

                if(startPauseBtn == 0){
                    startPauseBtn = resources.getIdentifier("slugsdkVideoStartPauseBtn", "id", packageName);
                }
                if(currentPlayTime == 0){
                    currentPlayTime = resources.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packageName);
                }
                if(totalTime == 0){
                    totalTime = resources.getIdentifier("slugsdkVideoTotalTime", "id", packageName);
                }
                if(progressBar == 0){
                    progressBar = resources.getIdentifier("slugsdkVideoProgressBar", "id", packageName);
                }
                if(definition == 0){
                    definition = resources.getIdentifier("slugsdkVideoDefinition", "id", packageName);
                }
                if(fullScreenBtn == 0){
                    fullScreenBtn = resources.getIdentifier("slugsdkVideoFullScreenBtn", "id", packageName);
                }
            }
            catch(Exception e){
                SlugLog.e(TAG, e);
            }

        }
    }

    private class PositionParameter {
        public int leftMargin = 0;
        public int topMargin  = 0;
        public int width      = 0;
        public int height     = 0;
    }

    /**
     * The Activity from weak is read twice and must still be alive: it becomes the view's context,
     * and its window supplies decorView. The constructor only sets up state and may start loading;
     * the host still has to add the view to the window.
     */
    public VideoPlayerView(WeakReference<Activity> weak, String vid,
                           String title, boolean fullScreen,
                           VideoPlayerCallback callback) {
        super(weak.get());
        try {
            SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
            context = weak.get();
            currentVid = vid;
            currentTitle = title;
            this.callback = callback;
            this.setBackgroundColor(Color.BLACK);
            // The copy is made under the class lock so that each instance reads a consistent set
            // from VideoInfo.
            synchronized (VideoPlayerView.class) {
                playDrawable = VideoInfo.playDrawable;
                pauseDrawable = VideoInfo.pauseDrawable;
                enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
                exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
                progressDrawable = VideoInfo.progressDrawable;
                loadingDrawable = VideoInfo.loadingDrawable;
                replayDrawable = VideoInfo.replayDrawable;
            }

            decorView = (ViewGroup) context.getWindow().getDecorView();
            fullscreen = fullScreen;
            // Remembers the starting mode, because fullscreen changes as the button toggles but
            // this value drives release-versus-toggle and the reset done by reload.
            isFullscreenBeforeSwitch = fullScreen;
            initSupperPlayer(context);

            replayBtn = new ImageView(context);
            replayBtn.setImageDrawable(replayDrawable);
            // The replay button does one of three things. After a failure it reloads the current
            // vid. Once the player exists, it clicks startPauseBtn, so a paused video resumes. On
            // first use off WIFI, it records consent, removes the prompt and builds the player.
            replayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        replayBtn.setVisibility(View.INVISIBLE);
                        if (isPlayedFailed) {
                            reload(currentVid, currentTitle);
                        } else if (initedMediaPlayer) {
                            startPauseBtn.performClick();
                        } else {
                            // This covers every later instance too, because the field is static.
                            allowAutoPlayInNoWifi = true;
                            playerTipsText.setVisibility(View.GONE);
                            removeView(playerTipsText);
                            initCustomMediaPlayer(currentVid, currentTitle);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // The button is 80 dp square and centered. It starts invisible and is shown on pause,
            // on error, when preparation does not autoplay, or for the non-WIFI prompt.
            LayoutParams layoutParams = new FrameLayout.LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            layoutParams.gravity = Gravity.CENTER;
            addView(replayBtn, layoutParams);
            replayBtn.setVisibility(View.INVISIBLE);
            SlugLog.i(TAG, "replayBtn position, leftMargin:" +
                    layoutParams.leftMargin + ";topMargin:" +
                    layoutParams.topMargin + "width:" +
                    layoutParams.width + ";height:" +
                    layoutParams.height + ";getwidth:" +
                    replayBtn.getWidth() + ";getHeight:" +
                    replayBtn.getHeight());

            playerTipsText = new TextView(context);
            playerTipsText.setTextColor(Color.rgb(230, 231, 232));
            // Off WIFI, with no earlier consent, the player is not built. The prompt and replay
            // button wait for a tap, and initedMediaPlayer stays false.
            if (!isWifi(context) && !allowAutoPlayInNoWifi) {
                replayBtn.setVisibility(View.VISIBLE);
                playerTipsText.setVisibility(View.VISIBLE);
                playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                playerTipsText.setTextSize(12);
                playerTipsText.setGravity(Gravity.CENTER);
                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                LayoutParams textLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textLayoutParams.gravity = Gravity.CENTER;
                // The text stays centered but is pushed 70 dp down. The button's lower half
                // reaches 40 dp below center, so the text sits under it.
                textLayoutParams.topMargin = SlugUtil.dp2px(context, 70);
                addView(playerTipsText, textLayoutParams);
            } else {
                initCustomMediaPlayer(currentVid, currentTitle);
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only an exact, case-sensitive "WIFI" from SlugNetWork counts. A null type or any exception
     * returns false, which leads to the non-WIFI prompt.
     */
    private boolean isWifi(Context context) {
        try {
            String networkType = SlugNetWork.getNetworkType(context);
            return networkType != null && networkType.equals("WIFI");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    // 全局初始化视频播放器
    private void initSupperPlayer(Context context) {
        try {
            SlugLog.i(TAG, "start initSupperPlayer");
            // When initedSupperPlayer is false, the key, platform and std value come from
            // SlugConfig. PLAT_FORM is also reused in every VideoParam this instance builds.
            if (!initedSupperPlayer) {
                APP_KEY = SlugConfig.getInstance().getVideoKey();
                PLAT_FORM = SlugConfig.getInstance().getVideoPlatForm();
                STDFROM = SlugConfig.getInstance().getVideoStdForm();
                SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);
                // An empty key or STDFROM leaves playVideo null. The view then shows no video, and
                // addMediaPlayer returns at once.
                if (SlugUtil.strIsEmpty(APP_KEY) || SlugUtil.strIsEmpty(STDFROM)) {
                    SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                    return;
                }
                // The player is created and initialized here, before addMediaPlayer calls
                // createPlayVideo and play on it.
                playVideo = new PlayVideo();
                playVideo.setMode(1);
                playVideo.init(context, PLAT_FORM, STDFROM, APP_KEY);
            } else {
                SlugLog.i(TAG, "SupperPlayer is inited");
            }
        } catch(Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initCustomMediaPlayer(String vid, String title) {
        try {
            SlugLog.i(TAG, "start initCustomMediaPlayer");
            // The spinner must exist before addMediaPlayer runs, because its startLoading posts an
            // addView of this field.
            loading = new ProgressBar(context);
            loading.setIndeterminateDrawable(loadingDrawable);
            addMediaPlayer(vid, title);
            if (fullscreen) {
                addPlayerTitle(title);
            }
            // Both flags are set after addMediaPlayer returns. onPrepare starts playback only if
            // both are true when it runs; otherwise it shows the replay button.
            initedMediaPlayer = true;
            isPlayingBeforePause = true;
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Teardown happens in order: stop the ticker, release the player, remove every overlay and
     * clear the definition state, detach from decorView, notify the host, drop the context, and
     * finally cancel anything still queued on playTimeHandler, including pending hides and posted
     * UI updates.
     */
    public void release() {
        try {
            releasePlayTimeHandler();

            if (playVideo != null) {
                playVideo.release();
            }
            if (playVideo != null && playVideo.getView() != null) {
                removeView(playVideo.getView());
            }
            if (playerController != null) {
                removeView(playerController);
                playerController = null;
            }
            removeView(loading);
            loading = null;

            if (playerTitle != null) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;
            if (playerDefinition != null) {
                removeView(playerDefinition);
                playerDefinition = null;
            }
            defnInfos = null;
            definitionItemAdapter = null;
            selectedPostion = -1;

            // ViewGroup.removeView detaches this view only if it is a direct child of the decor
            // view.
            decorView.removeView(this);
            if (callback != null) {
                // The host hears of teardown after this view has already left the window.
                callback.onViewFinish();
            }
            if (context != null) {
                context = null;
            }
            // Messages still pending would otherwise run against views and a context this method
            // has just cleared.
            if (playTimeHandler != null) {
                playTimeHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Inflates a new controller through getPlayerUi, which rebinds the control fields, then docks
     * it at the bottom and starts the auto-hide timer.
     */
    private void addPlayerUI(String title, boolean isWifi) {
        try {
            LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            // 20 is raw pixels, not dp, unlike the replay button and tip text sizes.
            layoutParams.bottomMargin = 20;
            playerController = getPlayerUi(isWifi, title);
            addView(playerController, layoutParams);
            delayHideUi();
        } catch(Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The title bar is added only in fullscreen, both at load and when fullScreenBtn enters
     * fullscreen. Its top margin of 32 is in raw pixels.
     */
    private void addPlayerTitle(String title) {
        try {
            playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);
            TextView videoTitle = (TextView) playerTitle.findViewById(VideoInfo.videoTitle);
            videoTitle.setText(title);
            playerTitle.findViewById(VideoInfo.backBtn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // This follows the same rule as fullScreenBtn. A view created fullscreen
                        // is closed by release(); otherwise the click leaves fullscreen through
                        // the fullscreen button's own handler.
                        if (isFullscreenBeforeSwitch) {
                            VideoPlayerView.this.release();
                        } else {
                            fullScreenBtn.performClick();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = 32;
            addView(playerTitle, layoutParams);
        } catch(Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only the title text is changed, not the back button. INVISIBLE keeps the text's space in the
     * layout. The call does nothing when no title bar exists, as outside fullscreen.
     */
    public void setTitleVisible(boolean isVisible) {
        try {
            if (playerTitle != null) {
                TextView videoTitle = (TextView) playerTitle.findViewById(VideoInfo.videoTitle);
                int visibility = isVisible? View.VISIBLE : View.INVISIBLE;
                if (videoTitle != null) {
                    videoTitle.setVisibility(visibility);
                }
            }
        } catch(Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Acts only on a view that was created in normal mode and is now fullscreen. Any orien other
     * than 0 then clicks fullScreenBtn, which returns to normal mode and reports it through
     * onSwitchMode.
     */
    public void orienChanged(int orien) {
        try {
            SlugLog.i(TAG, "orienChanged:" + orien);
            if (!isFullscreenBeforeSwitch) {
                if (fullscreen && orien !=0) {
                    fullScreenBtn.performClick();
                }
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    private void addPlayerDefinition() {
        try {
            SlugLog.i(TAG, "start addPlayerDefinition");
            // With no net info yet, nothing happens. A tap on the definition label has already
            // hidden the controls by then, and a tap on the video brings them back.
            if (defnInfos != null) {
                // Later calls reuse the built panel: they refresh the adapter, mark
                // selectedPostion and show the panel.
                if (playerDefinition != null && definitionList != null) {
                    SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
                    if (definitionItemAdapter != null) {
                        definitionItemAdapter.notifyDataSetChanged();
                        definitionItemAdapter.setSelectedItem(selectedPostion);
                    }
                    playerDefinition.setVisibility(View.VISIBLE);
                } else {
                    SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
                    // The first call builds the adapter and panel. In the shown flows this comes
                    // from onNetInfoUpdate.
                    definitionItemAdapter = new DefinitionItemAdapter(context, selectedPostion, defnInfos);

                    playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerDefinition, null);
                    // The panel is built hidden, so the first net info update only prepares it. A
                    // tap on the definition label shows it.
                    playerDefinition.setVisibility(View.INVISIBLE);
                    definitionList = (ListView) playerDefinition.findViewById(VideoInfo.definitionList);
                    definitionList.setAdapter(definitionItemAdapter);

                    // The width is fixed when the panel is built: 240 dp if fullscreen at that
                    // moment, 160 dp otherwise. A later mode switch does not resize it.
                    int adapterWidth = fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160);
                    LayoutParams layoutParams = new FrameLayout.LayoutParams(adapterWidth, LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.RIGHT;
                    addView(playerDefinition, layoutParams);
                    definitionItemAdapter.setSelectedItem(selectedPostion);
                    definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener() {
                        @Override
                        public void onSelect(String curDefine) {
                            definition.setText(curDefine);
                        }
                    });
                    // A row tap switches the player to that definition name, updates the label and
                    // selection, and hides the panel. defnInfos.get(position) relies on the list
                    // rows matching defnInfos order.
                    definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            try {
                                String defName = defnInfos.get(position);
                                SlugLog.i(TAG, "getDefName:" + defName + ";position:" + position);
                                playVideo.switchDefinition(defName);
                                definition.setText(defName);
                                selectedPostion = position;
                                definitionItemAdapter.setSelectedItem(selectedPostion);
                                playerDefinition.setVisibility(View.INVISIBLE);
                                // Set to true so that a later pause()/start() pair or onPrepare
                                // treats the video as one that should play.
                                isPlayingBeforePause = true;
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    });
                }
            }
        } catch(Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Hides the controller and title bar five seconds later. It does not touch the definition
     * panel.
     */
    private void delayHideUi() {
        try {
            // While a hide is pending, further calls do nothing, so the five seconds count from
            // the call that posted it, not from the latest tap.
            if (hideUiRunnable == null) {
                hideUiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (playerController != null) {
                                playerController.setVisibility(View.GONE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        // Clearing the field lets the next call schedule a fresh hide.
                        hideUiRunnable = null;
                    }
                };
                // The UI hides 5 s after it was last shown by this path.
                playTimeHandler.postDelayed(hideUiRunnable, 5*ONE_SECOND);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Plays a new vid in the same view. Before the player exists, it either builds the player on
     * WIFI or only records vid and title. Otherwise it resets the mode, tears down the controller,
     * title bar and definition state, and asks the same player to play the new vid with rebuilt
     * controls.
     */
    public void reload(String vid, String title) {
        try {
            SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
            currentVid = vid;
            currentTitle = title;
            boolean isWifi = isWifi(context);
            // After a failure, the failure text is removed first so that the new load starts
            // clean.
            if (isPlayedFailed) {
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                isPlayedFailed = false;
            }
            if (!initedMediaPlayer) {
                if (isWifi) {
                    replayBtn.setVisibility(View.INVISIBLE);
                    playerTipsText.setVisibility(View.GONE);
                    removeView(playerTipsText);
                    initCustomMediaPlayer(vid, title);
                }
                // Off WIFI with no player yet, only currentVid and currentTitle change. A later
                // replay tap builds the player with them.
                return;
            }
            isPlayingBeforePause = true;
            // The display mode returns to the one the view was created with, the host is told of
            // a change, and the definition state is cleared before the new vid plays.
            if (fullscreen != isFullscreenBeforeSwitch && callback != null) {
                callback.onSwitchMode(isFullscreenBeforeSwitch);
            }
            fullscreen = isFullscreenBeforeSwitch;
            // Cleared here and set again by onPrepare. Until then, video taps do not show the
            // controls.
            isPlaying = false;

            // Stops the old ticker so it does not write into the labels of the controller about to
            // be removed.
            releasePlayTimeHandler();

            if (playerController != null) {
                removeView(playerController);
                playerController = null;
            }

            // The spinner is removed but kept, so startLoading can add it again while the new
            // video loads.
            removeView(loading);
            if (playerTitle != null) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;
            if (playerDefinition != null) {
                removeView(playerDefinition);
                playerDefinition = null;
            }
            defnInfos = null;
            definitionItemAdapter = null;
            selectedPostion = -1;
            // Lets the next net info update build a new definition panel for the new video.
            addedPlayerDefinition = false;
            replayBtn.setVisibility(View.INVISIBLE);

            // The video view added by addMediaPlayer stays in place, and no new listener is set
            // here, so the new vid plays in the existing view.
            if (playVideo != null) {
                playVideo.reset();
                VideoParam videoParam = new VideoParam();
                videoParam.vid = vid;
                videoParam.platform = PLAT_FORM;
                videoParam.videoDefine = VIDEO_DEFINE;
                playVideo.play(context, videoParam);
            }

            // A new controller is inflated. startPauseBtn, progressBar and the other control
            // fields then point at its children. In fullscreen the title bar comes back with it.
            addPlayerUI(title, isWifi);
            if (fullscreen) {
                addPlayerTitle(title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The enterBackground guard makes repeated calls harmless. Example: while playing, pause()
     * stores true, clicks to pause, and a second pause() then does nothing.
     */
    public void pause() {
        try {
            if (!enterBackground) {
                // Records the state before the click, because the click flips isPlaying.
                isPlayingBeforePause = isPlaying;
                if (isPlayingBeforePause) {
                    startPauseBtn.performClick();
                }
                enterBackground = true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Resumes only if pause() found the video playing. Example: isPlayingBeforePause true makes
     * the click take the start branch, which restarts the ticker. Without an earlier pause(), it
     * does nothing.
     */
    public void start() {
        try {
            if (enterBackground) {
                if (isPlayingBeforePause) {
                    startPauseBtn.performClick();
                }
                enterBackground = false;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }


    /**
     * Creates the player view, registers the listener that drives all later UI updates, starts the
     * first play request, and adds the video view under the overlays and then the controller.
     */
    public void addMediaPlayer(final String vid, final String title) {
        try {
            SlugLog.i(TAG, "start addMediaPlayer");
            final boolean isWifi = isWifi(context);

            if (playVideo == null) {
                return;
            }
            // createPlayVideo runs before setPlayListener and play so that they act on a created
            // player.
            playVideo.createPlayVideo(context);
            playVideo.setPlayListener(new IPlayVideo.OnPlayListener() {

                @Override
                public void onPrepare() {
                    try {
                        SlugLog.i(TAG, "start onVideoPrepared");
                        // A prepare that arrives in the background neither starts the video nor
                        // touches the UI. start() later clicks startPauseBtn, whose
                        // isPlaying-false branch starts playback.
                        if (enterBackground) {
                            return;
                        }
                        // Autoplay happens only when the view wants play and the player was fully
                        // set up. Otherwise the else branch shows the replay button instead.
                        if (isPlayingBeforePause && initedMediaPlayer) {
                            playVideo.start();
                            isPlaying = true;

                            // The label and seek bar updates are posted, so they run on the
                            // Handler's thread whichever thread calls onPrepare.
                            playTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long duration = playVideo.getDurationMs();
                                        progressBar.setMax((int)duration);
                                        // The seek bar range is the duration in ms. Example:
                                        // 754,000 ms is 754 s, so 754/60 = 12 and 754%60 = 34,
                                        // which shows "12:34".
                                        totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, duration / ONE_SECOND % 60));
                                        removeView(loading);
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            });
                            startPlayTimeHandler();
                        } else {
                            // Without autoplay, the duration is still shown but the controls are
                            // hidden. The replay tap then goes through startPauseBtn, because
                            // initedMediaPlayer is true.
                            playTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long duration = playVideo.getDurationMs();
                                        progressBar.setMax((int)duration);
                                        totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, duration / ONE_SECOND % 60));
                                        removeView(loading);
                                        if (playerController != null) {
                                            playerController.setVisibility(View.GONE);
                                        }
                                        if (playerTitle != null) {
                                            playerTitle.setVisibility(View.GONE);
                                        }
                                        // The replay button is shown here because nothing else
                                        // starts the video in this state.
                                        replayBtn.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public void onCompletion() {

                }

                @Override
                public void onSeekComplete() {

                }

                @Override
                public void onError(int code) {
                    // On error, the controller, spinner, title bar and definition panel are
                    // removed and the failure text is shown. isPlayedFailed then makes the replay
                    // button call reload() with the current vid.
                    playTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (playerController != null) {
                                    removeView(playerController);
                                    playerController = null;
                                }

                                if (loading != null) {
                                    removeView(loading);
                                }
                                if (playerTitle != null) {
                                    removeView(playerTitle);
                                    playerTitle = null;
                                }

                                definitionList = null;
                                if (playerDefinition != null) {
                                    removeView(playerDefinition);
                                    playerDefinition = null;
                                }

                                // The code value passed to onError is not read here.
                                replayBtn.setVisibility(View.VISIBLE);
                                playerTipsText.setVisibility(View.VISIBLE);
                                playerTipsText.setText("播放失败，请重试");
                                playerTipsText.setTextSize(12);
                                playerTipsText.setGravity(Gravity.CENTER);
                                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                LayoutParams textLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                textLayoutParams.gravity = Gravity.CENTER;
                                textLayoutParams.topMargin = SlugUtil.dp2px(context, 70);
                                addView(playerTipsText, textLayoutParams);
                                isPlayedFailed = true;
                            } catch (Exception e) {
                                SlugLog.e(TAG, "setOnErrorListener:" + e);
                            }
                        }
                    });
                }

                @Override
                public void onNetInfoUpdate(List<String> list, final String currentDef) {
                    try {
                        SlugLog.i(TAG, "start onTVideoNetInfoUpdate");
                        // Stored right away, while the UI work is posted. The index search and the
                        // panel read this field on the Handler thread.
                        defnInfos = list;
                        playTimeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    definition.setText(currentDef);
                                    definition.setVisibility(View.VISIBLE);
                                    if (defnInfos != null) {
                                        // Picks the case-insensitive match for currentDef; the
                                        // last match wins. Example: ["sd","hd","shd"] with "HD"
                                        // gives 1. With no match, selectedPostion keeps its
                                        // earlier value, -1 after a reset.
                                        for (int i = 0; i < defnInfos.size(); i++) {
                                            if (defnInfos.get(i).equalsIgnoreCase(currentDef)) {
                                                selectedPostion = i;
                                            }
                                        }
                                    } else {
                                        SlugLog.e(TAG, "defnInfos is null");
                                    }

                                    SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPostion);
                                    // Only the first update after a load or reload() builds the
                                    // panel.
                                    if (!addedPlayerDefinition) {
                                        // The flag is set before the build, so a later update only
                                        // refreshes the label and the selection.
                                        addedPlayerDefinition = true;
                                        addPlayerDefinition();
                                    }
                                } catch (Exception e) {
                                    SlugLog.e(TAG, "setOnTVideoNetInfoUpdateListener error:" + e);
                                }
                            }
                        });
                    } catch (Exception e){
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public void onPlayInfoUpdate(int stat) {
                    // Only status 3, which shows the spinner, and status 1, which removes it, are
                    // handled. Every other value is ignored.
                    switch (stat) {
                        case 3: {
                            try {
                                startLoading();
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                            break;
                        }

                        case 1: {
                            try {
                                finishLoading();
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {

                }

            });


            // The spinner is queued before play so it covers the view while the first request
            // loads.
            startLoading();

            VideoParam param = new VideoParam();
            param.vid = vid;
            param.platform = PLAT_FORM;
            param.videoDefine = VIDEO_DEFINE;

            playVideo.play(context, param);

            LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            View videoView = playVideo.getView();
            if (videoView != null) {
                // Index 0 places the video view below every overlay, because a FrameLayout draws
                // later children on top.
                addView(videoView, 0, layoutParams);
                SlugLog.i(TAG, "videoView index:" + indexOfChild(videoView));
                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Taps are ignored while not playing. In that state the replay button
                            // stands in for the controls.
                            if (!isPlaying) {
                                return;
                            }
                            if (playerController != null) {
                                playerController.setVisibility(View.VISIBLE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(View.VISIBLE);
                            }
                            // Showing the controls starts the five-second hide. The definition
                            // panel is closed so the two do not overlap.
                            delayHideUi();
                            if (playerDefinition != null) {
                                playerDefinition.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
            }
            addPlayerUI(title, isWifi);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * The removeView comes first because adding a view that already has a parent throws. Calling
     * this again only moves the spinner back to the top, centered.
     */
    private void startLoading() {
        try {
            SlugLog.i(TAG, "start startLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeView(loading);
                        LayoutParams loadingParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        loadingParams.gravity = Gravity.CENTER;
                        addView(loading, loadingParams);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Posted like startLoading, so an add and a remove queued in that order run in that order.
     */
    private void finishLoading() {
        try {
            SlugLog.i(TAG, "start finishLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeView(loading);
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Removes only the progress ticker. A pending hide and other posted work stay queued.
     */
    private void releasePlayTimeHandler() {
        try {
            SlugLog.i(TAG, "start releasePlayTimeHandler");
            if (playTimeHandler != null && playTimeRunnable != null) {
                try {
                    playTimeHandler.removeCallbacks(playTimeRunnable);
                    playTimeRunnable = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * The old ticker is cancelled first so only one chain runs. The first tick comes after one
     * second, and each tick then reposts itself.
     */
    private void startPlayTimeHandler() {
        try {
            releasePlayTimeHandler();

            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        long currentPositionMs = playVideo.getCurrentPositionMs();
                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, currentPositionMs / ONE_SECOND / 60, currentPositionMs / ONE_SECOND % 60));
                        progressBar.setProgress((int)currentPositionMs);
                        // An exception earlier in the tick skips this repost and ends the chain
                        // until startPlayTimeHandler runs again.
                        playTimeHandler.postDelayed(this, ONE_SECOND);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Widens the button's touch area by offSet pixels on each side, through a TouchDelegate on its
     * parent. Example: hit rect (100,10,140,50) with 3 becomes (97,7,143,53). A parent holds one
     * delegate, so each layout pass replaces it.
     */
    private void setTouchDelegate(final View view, final int offSet) {
        try {
            SlugLog.i(TAG, "start setTouchDelegate");
            final View parent = (View) view.getParent();
            // The hit rect is read each time the button is laid out; before that it is empty.
            view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Rect bounds = new Rect();
                    view.getHitRect(bounds);
                    bounds.top -= offSet;
                    bounds.bottom += offSet;
                    bounds.left -= offSet;
                    bounds.right += offSet;
                    // The delegate is rebuilt on each layout, so the enlarged rect follows the
                    // button if it moves.
                    parent.setTouchDelegate(new TouchDelegate(bounds, view));
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 播放器生成UI
    private LinearLayout getPlayerUi(boolean isWifi, final String title) {
        // This local shadows the field. The definition click handler reaches the field through
        // VideoPlayerView.this for that reason.
        LinearLayout playerController = null;
        try {
            SlugLog.i(TAG, "start getPlayerUi");
            playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
            try {
                // Each call rebinds startPauseBtn, currentPlayTime, totalTime, progressBar,
                // definition and fullScreenBtn to the new layout, so earlier controllers stop
                // receiving updates.
                startPauseBtn = (ImageView) playerController.findViewById(VideoInfo.startPauseBtn);
                startPauseBtn.setImageDrawable(pauseDrawable);

                final LinearLayout finalPlayerController = playerController;
                startPauseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start startPauseBtn click");
                            // The pause branch stops the ticker, hides every overlay and shows the
                            // replay button, which now leads back here to resume.
                            if (isPlaying) {
                                replayBtn.setVisibility(View.VISIBLE);
                                playVideo.pause();
                                startPauseBtn.setImageDrawable(playDrawable);

                                releasePlayTimeHandler();
                                if (finalPlayerController != null) {
                                    finalPlayerController.setVisibility(View.GONE);
                                }

                                if (playerTitle != null) {
                                    playerTitle.setVisibility(View.GONE);
                                }

                                if (playerDefinition != null) {
                                    playerDefinition.setVisibility(View.GONE);
                                }

                            } else {
                                replayBtn.setVisibility(View.INVISIBLE);
                                playVideo.start();
                                startPauseBtn.setImageDrawable(pauseDrawable);
                                startPlayTimeHandler();
                                // A manual play marks the video as wanted, so a later
                                // pause()/start() pair resumes it.
                                isPlayingBeforePause = true;
                            }
                            // The flip comes last, so an exception in either branch leaves
                            // isPlaying unchanged.
                            isPlaying = !isPlaying;
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                currentPlayTime = (TextView) playerController.findViewById(VideoInfo.currentPlayTime);
                totalTime = (TextView) playerController.findViewById(VideoInfo.totalTime);

                // The bar's max is set in onPrepare from the duration, so progress values are
                // milliseconds.
                progressBar = (SeekBar) playerController.findViewById(VideoInfo.progressBar);
                progressBar.setThumb(progressDrawable);
                progressBar.setThumbOffset(0);

                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are handled; the ticker's setProgress calls are skipped.
                        // Example: a drag to 90,500 shows "01:30" and stores 90,500 for the seek.
                        if (!fromUser) {
                            return;
                        }
                        try {
                            currentPostion = progress;
                            currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / ONE_SECOND / 60, progress / ONE_SECOND % 60));
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            // The seek happens once, when the finger lifts, using the last dragged
                            // position.
                            playVideo.seekTo(currentPostion);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // Returning false leaves the touch unconsumed, so the SeekBar's own dragging still
                // runs.
                progressBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                definition = (TextView) playerController.findViewById(VideoInfo.definition);
                definition.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The controls are hidden so the panel shown by addPlayerDefinition
                            // stands alone.
                            if (VideoPlayerView.this.playerController != null) {
                                VideoPlayerView.this.playerController.setVisibility(View.GONE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(View.GONE);
                            }
                            addPlayerDefinition();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                // The icon matches the current mode when this controller is built, which matters
                // for controllers rebuilt by reload.
                fullScreenBtn = (ImageView) playerController.findViewById(VideoInfo.fullScreenBtn);
                if (fullscreen) {
                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                } else {
                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                }
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");
                            // In a view created fullscreen, this button closes the view. Otherwise
                            // it toggles the mode, adds or removes the title bar, and reports the
                            // new mode. The view changes no size or orientation itself; that is
                            // left to the host's onSwitchMode.
                            if (isFullscreenBeforeSwitch) {
                                VideoPlayerView.this.release();
                            } else {
                                if (fullscreen) {
                                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                                    if (playerTitle != null) {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                } else {
                                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                                    addPlayerTitle(title);
                                }
                                fullscreen = !fullscreen;
                                if (callback != null) {
                                    callback.onSwitchMode(fullscreen);
                                }
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // The button's hit area is extended by 3 pixels on each side.
                setTouchDelegate(fullScreenBtn, 3);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns null if inflation failed. addPlayerUI's addView of null then throws into its
        // catch, and no controller is attached.
        return playerController;
    }

    /**
     * Host hooks: onSwitchMode reports the new mode after a fullscreen toggle or a mode reset in
     * reload, and onViewFinish is called from release after the view leaves the window.
     */
    public interface VideoPlayerCallback {
        void onSwitchMode(boolean fullScreen);
        void onViewFinish();
    }
}
