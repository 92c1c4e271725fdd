/*
 * Builds a full-screen short-video view by stacking, in this order, a PlayVideo surface, a cover
 * image, a right-side action column, a vote animation layer and a full-size controller, then wires
 * controller clicks and player callbacks together. The constructor only stores data; init(mode)
 * must run next, because it creates the player before its view and listeners and ends by asking
 * the player to play. Player callbacks change the flags mediaPrepared, clickPlaying,
 * isPrepareCallback and isError and post controller updates through one Handler. reload swaps in
 * another VideoInfo on the same player, and destroy releases everything and clears the VideoInfo
 * back-reference.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.model.IPlayVideo;
import com.tencent.slugsdk.model.PlayVideo;
import com.tencent.slugsdk.model.VideoParam;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.view.ShortVideoToast;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortVideoPlayer extends RelativeLayout implements MainRightFnView.mainFunctionClick {

    private final String  TAG = "ShortVideoPlayer";


    /**
     * Replaced by reload and set to null by destroy, so every callback reads whichever video is
     * current at the time it runs.
     */
    public VideoInfo videoInfo;
    /**
     * Starts false and is not assigned anywhere else in this class. While it is false, onPrepare
     * pauses instead of starting, onSeekComplete and onCompletion return early, and
     * onPlayInfoUpdate skips the controller.
     */
    public boolean mediaPrepared = false;
    /**
     * Set by onPrepare and cleared by reload. Until it is true, start() posts its first status and
     * then returns without starting the player.
     */
    private boolean isPrepareCallback = false;
    /**
     * Records whether the user wants playback. Play, seek, reload and setClickPlaying set it; only
     * pauseClick clears it.
     */
    private boolean clickPlaying = true;
    private Context context;


    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the view.
     * Every controller update coming from a player callback is posted through it, and destroy
     * drops whatever is still queued.
     */
    private Handler handler;

    /**
     * These three are filled from SlugConfig in initVideoPlaySDK and passed to PlayVideo.init;
     * PLAT_FORM is also copied into every VideoParam.
     */
    private String APP_KEY = "";
    private int PLAT_FORM = 0;
    private String STDFROM = "";
    /**
     * Definition label sent in every VideoParam. initDefine resets it on init and on reload, and
     * switchDefinition overwrites it.
     */
    private String define = "高清";
    /**
     * Created in initVideoPlaySDK and set to null in destroy; most public methods check it for
     * null before use.
     */
    private PlayVideo mVideoPlayer = null;

    public  NetWorkImageView videoPic;
    private ShortVideoController shortVideoController;
    private MainRightFnView functionView;
    private ShareFnView shareDialog;
    private VoteAnimationView voteAnimationView;
    /**
     * Set by onError and cleared by onPrepare. While it is set, the play button and start(true)
     * reload the video instead of calling start on the player.
     */
    private boolean isError;

    /**
     * The controller works in whole seconds and the player in milliseconds; this is the factor
     * between them.
     */
    private  final int  ONE_SECOND = 1000;
    private int realWidth, realHeight;

    /**
     * Only stores the arguments and creates the Handler. No child views exist until init runs, so
     * calling any method that touches the controller or the right column earlier fails.
     */
    public ShortVideoPlayer(Context context, VideoInfo videoInfo) {
        super(context);
        try {
            this.context = context;
            this.videoInfo = videoInfo;
            handler = new Handler();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Order matters here. createPlayerView and initPlayerListeners need the PlayVideo built by
     * initVideoPlaySDK, and loadCover draws into videoPic, so videoPic must exist first. Children
     * added later draw on top, so the controller, added last, covers everything. setPlayerInfo
     * comes last so that listeners are in place before loading starts.
     */
    public void init(int mode) {
        initDefine();
        initVideoPlaySDK(context, mode);
        createPlayerView();
        initPlayerListeners();
        videoPic = new NetWorkImageView(getContext());
        addView(videoPic);
        loadCover(videoInfo);
        initMainRight();
        initController();
        setPlayerInfo();
    }


    private void initMainRight() {
        // Detaches any earlier column from its parent before a new one is created, so a repeated
        // init does not leave a stale column on screen.
        if (functionView != null && functionView.getParent() != null) {
            ((ViewGroup) functionView.getParent()).removeView(functionView);
        }
        functionView = MainRightFnView.newInstance(getContext(), videoInfo.videoId, videoInfo.liked, videoInfo.likeCount, videoInfo.shareCount);
        functionView.setCallback(this);
        LayoutParams params = SlugUtil.getRelativeWrapLayoutParams();
        params.width = getResources()
                .getDimensionPixelSize(R.dimen.slugsdk_main_right_width);
        params.height = getResources()
                .getDimensionPixelSize(R.dimen.slugsdk_main_right_height);
        // The activity reference may already be cleared. The notch offset is applied only when the
        // activity is still alive and has a notch.
        if (SlugWebActivity.weakReference.get() != null) {
            if (SlugNotchScreen.isNotchScreen(SlugWebActivity.weakReference.get())) {
                params.rightMargin = SlugNotchScreen.getNotchHeight(context);// 设置刘海屏宽度偏移
            }
        }

        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        addView(functionView, params);

        // Full-size layer added after the column so it draws over it; showVoteAnimation passes its
        // views and counts here.
        voteAnimationView = new VoteAnimationView(context);
        addView(voteAnimationView, SlugUtil.getRelativeMatchLayoutParams());
    }


    private void initController() {
        shortVideoController = ShortVideoController.newInstance(context, videoInfo);
        shortVideoController.setOnStatusListener(new ShortVideoController.OnStatusListener() {
            @Override
            public void onDefineChange(final int index) {
                // Index 0 hides the right column and any other index shows it. INVISIBLE keeps the
                // column's layout space, so nothing else moves.
                if (index == 0) {
                    functionView.setVisibility(INVISIBLE);
                } else {
                    functionView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void playClick() {
                //播放
                try {
                    SlugLog.i(TAG, "play onClick");
                    // After a player error the play button reloads the same VideoInfo rather than
                    // calling start on the failed player.
                    if (isError) {
                        shortVideoController.updatePlayStatus(3);
                        reload(videoInfo);
                    } else {
                        shortVideoController.updatePlayStatus(1);
                        mVideoPlayer.start();
                    }
                    clickPlaying = true;
                } catch (Exception expt) {
                    SlugLog.e(TAG, expt);
                }
            }

            @Override
            public void pauseClick() {
                //暂停
                try {
                    SlugLog.i(TAG, "pause onClick");
                    // The player is paused only if it is prepared and currently playing, but
                    // clickPlaying is cleared either way. That keeps later onPrepare, seek and
                    // completion callbacks from restarting playback.
                    if (mediaPrepared && mVideoPlayer.isPlaying()) {
                        pause();
                    }
                    clickPlaying = false;
                } catch (Exception expt) {
                    SlugLog.e(TAG, expt);
                }
            }

            @Override
            public void seekTo(int pos) {
                //底部seekBar
                if (mVideoPlayer != null) {
                    SlugLog.i(TAG, "seekTo : " + pos);
                    // pos is in seconds from the seek bar, so 42 becomes 42000 ms. Start is called
                    // afterwards and clickPlaying is set, so a paused video resumes once the seek
                    // is done.
                    mVideoPlayer.seekTo(pos * ONE_SECOND);
                    mVideoPlayer.start();
                    clickPlaying = true;
                }
            }

            @Override
            public void switchDefinition(String str) {
                //切换清晰度
                if (mVideoPlayer != null) {
                    SlugLog.i(TAG, "switchDefinition : " + str);
                    // define keeps the value passed to the player, converted in mode 1, so a
                    // replay asks for the same definition.
                    if(videoInfo.mode == 1){
                        // In mode 1 the label the user picks is moved up one step; for example
                        // "高清" is sent as "超清".
                        str = convertTgaDefine(str);
                    }
                    define = str;
                    mVideoPlayer.switchDefinition(str);
                }
            }

            @Override
            public void addDanmu(String content) {
                //发送弹幕
                SlugLog.i(TAG, "addDanmu ： " + content);
                // The result is only logged, success or failure; nothing is shown to the user.
                ShortVideoRequest.danmaSubmitPost(videoInfo, content, new ShortVideoRequest.RequestCallback() {
                    @Override
                    public void successCallback(JSONObject jsonObject) {
                        SlugLog.i(TAG, "danmaSubmitPost success ： " + jsonObject.toString());
                    }

                    @Override
                    public void failedCallback(String message) {
                        SlugLog.i(TAG, "danmaSubmitPost fail ： " + message);
                    }
                });
            }

            @Override
            public void setDanmuSwitch(boolean isOpen) {
                //弹幕开关
                SlugLog.i(TAG, "setDanmuSwitch ： " + isOpen);
            }
        });
        // Added last and at full size, so the controller lies above every other child and receives
        // touches first.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(shortVideoController, params);
    }

    private void initVideoPlaySDK(Context context, int mode) {
        try {
            SlugLog.i(TAG, "initVideoPlaySDK ： " + mode);
            APP_KEY = SlugConfig.getInstance().getVideoKey();
            PLAT_FORM = SlugConfig.getInstance().getVideoPlatForm();
            STDFROM = SlugConfig.getInstance().getVideoStdForm();

            mVideoPlayer = new PlayVideo();
            // The mode is set before init. If any step throws, the exception is only logged, and
            // the calls that follow run into it again and log it too.
            mVideoPlayer.setMode(mode);
            mVideoPlayer.init(context, PLAT_FORM, STDFROM, APP_KEY);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void createPlayerView() {
        try {
            SlugLog.i(TAG, "createPlayerView");
            // createPlayVideo must run before getView, whose result is added centred at full
            // width.
            mVideoPlayer.createPlayVideo(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(mVideoPlayer.getView(), layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initPlayerListeners() {
        try {
            SlugLog.i(TAG, "initPlayerListeners");
            if (null != mVideoPlayer) {
                mVideoPlayer.setPlayListener(new IPlayVideo.OnPlayListener() {
                    @Override
                    public void onPrepare() {
                        try {
                            SlugLog.i(TAG, "onVideoPrepared");
                            // A prepare callback marks the player ready and clears any earlier
                            // error before anything else runs.
                            isPrepareCallback = true;
                            isError = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Duration is converted from ms to seconds for the seek bar;
                                    // for example 95500 becomes 95.
                                    shortVideoController.setSeekTotalTime(getDuration() / ONE_SECOND);
                                }
                            });
                            // start(false) never reloads. Otherwise the player is paused so it
                            // waits; a later start() call can then play at once because
                            // isPrepareCallback is now true.
                            if (mediaPrepared && clickPlaying) {
                                SlugLog.i(TAG, "onVideoPrepared start()");
                                start(false);
                            } else {
                                SlugLog.i(TAG, "onVideoPrepared pause()");
                                pause();
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        try {
                            SlugLog.i(TAG, "onError ：" + code);
                            // isError is set before the status post, so a play click that arrives
                            // in between already reloads. The failure report passes only the
                            // videoId and a null callback, so its result is ignored.
                            isError = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shortVideoController.updatePlayStatus(2);
                                }
                            });
                            ShortVideoRequest.userReportGet("play_fail", "", videoInfo.videoId, "", "", null);
                        } catch (Exception expt) {
                            SlugLog.e(TAG, expt);
                        }
                    }

                    @Override
                    public void onNetInfoUpdate(final List<String> definitions, final String defaultDefinition) {
                        try {
                            SlugLog.i(TAG, "onNetInfoUpdate currentDef ： " + defaultDefinition);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> realDefinitions = new ArrayList<>();
                                    String realDefault = null;
                                    // In mode 1 the list is walked from last to first and each
                                    // label is moved one step down. For example, ["高清","超清","蓝光"]
                                    // becomes ["超清","高清","清晰"], and the default is mapped the same
                                    // way.
                                    if (videoInfo.mode == 1) {
                                        realDefault = convertRealDefine(defaultDefinition);
                                        for (int i = definitions.size() - 1; i >= 0; i--) {
                                            realDefinitions.add(convertRealDefine(definitions.get(i)));
                                        }
                                    } else {
                                        // In other modes the player's list object and default are
                                        // passed through unchanged.
                                        realDefault = defaultDefinition;
                                        realDefinitions = definitions;
                                    }
                                    shortVideoController.initDefine(realDefinitions, realDefault);
                                }
                            });
                        } catch (Exception e1) {
                            SlugLog.e(TAG, e1);
                        }
                    }

                    @Override
                    public void onPlayInfoUpdate(final int state) {
                        try {
                            SlugLog.i(TAG, "onPlayInfoUpdate : " + state + "  " + videoInfo.title);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only state 1 hides the cover. The controller status follows
                                    // the player only while it is prepared and the user wants
                                    // playback.
                                    if (state == 1) {
                                        videoPic.setVisibility(INVISIBLE);
                                    }
                                    if (mediaPrepared && clickPlaying) {
                                        shortVideoController.updatePlayStatus(state);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                    }

                    @Override
                    public void onSeekComplete() {
                        try {
                            SlugLog.i(TAG, "start onSeekComplete");
                            // A finished seek resumes playback only under the same two flags that
                            // gate onPrepare.
                            if (!mediaPrepared || !clickPlaying) {
                                return;
                            }
                            shortVideoController.updatePlayStatus(1);
                            mVideoPlayer.start();
                        } catch (Exception ex) {
                            SlugLog.e(TAG, ex);
                        }
                    }

                    @Override
                    public void onCompletion() {
                        try {
                            SlugLog.i(TAG, "onCompletion");
                            if (!mediaPrepared || !clickPlaying) {
                                return;
                            }
                            // On completion the player is reset and the same vid is played again
                            // with the current define and loopback false. The video therefore
                            // starts over, and onPrepare decides whether it runs or waits.
                            mVideoPlayer.reset();
                            VideoParam videoParam = new VideoParam();
                            videoParam.vid = videoInfo.vid;
                            videoParam.platform = PLAT_FORM;
                            videoParam.videoDefine = define;
                            videoParam.loopback = false;
                            mVideoPlayer.play(context,videoParam);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }


                });
            } else {
                SlugLog.e(TAG, "initPlayerListeners mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Switches this view to another video on the same player. It updates the column, controller
     * and cover, pauses if playing, resets, and clears isPrepareCallback so start() waits for the
     * new onPrepare. Then it recomputes define and plays. Any exception is logged and the view is
     * left part-updated.
     */
    public void reload(VideoInfo videoInfo) {
        try {
            SlugLog.i(TAG, "start reload video vid：" + videoInfo.vid);
            this.videoInfo = videoInfo;
            functionView.setData(videoInfo.videoId, videoInfo.liked, videoInfo.likeCount, videoInfo.shareCount);
            shortVideoController.setData(videoInfo);
            loadCover(videoInfo);
            clickPlaying = true;
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            }
            mVideoPlayer.reset();
            isPrepareCallback = false;
            // Runs after the reset, so a definition chosen earlier through switchDefinition is
            // replaced by the network-based default.
            initDefine();
            VideoParam videoParam = new VideoParam();
            videoParam.vid = this.videoInfo.vid;
            videoParam.platform = PLAT_FORM;
            videoParam.videoDefine = define;
            videoParam.loopback = false;
            mVideoPlayer.play(context,videoParam);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void setPlayerInfo() {
        try {
            SlugLog.i(TAG, "setPlayerInfo");
            // With an empty vid nothing is played; the player stays idle and only an error is
            // logged.
            if (TextUtils.isEmpty(videoInfo.vid)) {
                SlugLog.e(TAG, "videoVid is null");
                return;
            }
            VideoParam videoParam = new VideoParam();
            videoParam.vid = videoInfo.vid;
            videoParam.platform = PLAT_FORM;
            videoParam.videoDefine = define;
            videoParam.loopback = false;
            mVideoPlayer.play(context,videoParam);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * In the error state it reloads only when reLoad is true, otherwise it does nothing. If the
     * player has not prepared yet, it posts status 3 and returns; onPrepare later calls
     * start(false) when mediaPrepared and clickPlaying are both true.
     */
    public void start(boolean reLoad) {
        try {
            if (isError) {
                if (reLoad) {
                    reload(videoInfo);
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shortVideoController.updatePlayStatus(3);
                }
            });
            if (!isPrepareCallback) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shortVideoController.updatePlayStatus(1);
                }
            });

            SlugLog.i(TAG, "start player " + videoInfo.vid);
            if (mVideoPlayer != null) {
                mVideoPlayer.start();
            } else {
                SlugLog.i(TAG, "start mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void pause() {
        try {
            SlugLog.i(TAG, "pause player");
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            } else {
                SlugLog.i(TAG, "pause mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Position in milliseconds cast to int. It returns 0 when the player is null or the call
     * throws.
     */
    public int getCurrentPosition() {
        try {
            if (mVideoPlayer != null) {
                return (int) mVideoPlayer.getCurrentPositionMs();
            } else {
                SlugLog.e(TAG, "getCurrentPosition mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Duration in milliseconds cast to int, or 0 on a null player or an exception. It is called
     * from the posted runnable in onPrepare.
     */
    public int getDuration() {
        try {
            SlugLog.i(TAG, "start getDuration");
            if (mVideoPlayer != null) {
                return (int) mVideoPlayer.getDurationMs();
            } else {
                SlugLog.e(TAG, "getDuration mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    public boolean isClickPlaying() {
        return clickPlaying;
    }

    /**
     * Marks playback as wanted, resets the controller status and hides an open share dialog.
     */
    public void setClickPlaying() {
        clickPlaying = true;
        shortVideoController.resetStatus();
        if (shareDialog != null) {
            shareDialog.hide();
        }
    }

    /**
     * Removes and drops each child, then releases the player. After that it clears the Handler
     * queue so posted runnables cannot reach the controller that is now null. Last it breaks the
     * VideoInfo back-reference, so this must be the final call on the instance.
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (videoPic != null) {
                removeView(videoPic);
                videoPic.destroy();
                videoPic = null;
            }
            if (shortVideoController != null) {
                shortVideoController.destroy();
                removeView(shortVideoController);
                shortVideoController = null;
            }
            if (shareDialog != null) {
                removeView(shareDialog);
                shareDialog = null;
            }
            if (functionView != null) {
                removeView(functionView);
                functionView.setCallback(null);
                functionView = null;
            }
            if (voteAnimationView != null) {
                removeView(voteAnimationView);
                voteAnimationView = null;
            }

            if (mVideoPlayer != null) {
                if (mVideoPlayer.getView() != null) {
                    removeView(mVideoPlayer.getView());
                }
                mVideoPlayer.release();
                mVideoPlayer = null;
            }
            if (handler != null) {
                // The null token removes every pending callback and message on this Handler.
                handler.removeCallbacksAndMessages(null);
            }
            videoInfo.shortVideoPlayer = null;
            videoInfo = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Unlike the controller's seekTo, both values go to the player without any conversion.
     */
    public void seekTo(int headLen, int pos) {
        if (mVideoPlayer != null) {
            SlugLog.i(TAG, "seekTo headLen : " + headLen + "position" + pos);
            mVideoPlayer.seekTo(headLen, pos);
        }
    }

    public boolean isPlaying() {
        // False when the player is absent, for example after destroy.
        return null != mVideoPlayer ? mVideoPlayer.isPlaying() : false;
    }

    public void showController() {
        shortVideoController.show();
        String type = SlugNetWork.getNetworkType(context);
        // The toast is shown only when the network type is neither "WIFI" nor "NO NETWORK".
        if (!"WIFI".equals(type) && !"NO NETWORK".equals(type)) {
            ShortVideoToast.getInstance().show("当前为非Wi-Fi环境，请注意流量消耗");
        }
    }

    public void updateSeekProcess() {
        long current = getCurrentPosition();
        // Integer division turns milliseconds into whole seconds; for example 12750 becomes 12.
        shortVideoController.setSeekCurrentTime(current / ONE_SECOND);
    }

    @Override
    public void shareButtonClick() {
        try {
            SlugLog.i(TAG, "start shareButtonClick");
            // Opens the share dialog for the video now bound to this view.
            openShareDialog(videoInfo);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void showVoteAnimation(View view, int count) {
        // The layer is null after destroy, so late clicks are ignored.
        if(voteAnimationView != null){
            voteAnimationView.addAnimationEl(view,count);
        }
    }


    /**
     * 拉起分享dialog
     *
     * @param videoInfo
     */
    private void openShareDialog(final VideoInfo videoInfo) {
        try {
            SlugLog.i(TAG, "start openShareDialog");
            // The first call builds the dialog and adds it as a full-size child. Later calls reuse
            // that one dialog and pass it the current VideoInfo through show().
            Activity activity = SlugWebActivity.weakReference.get();
            if (shareDialog == null && activity != null) {
                LayoutParams params = SlugUtil.getRelativeMatchLayoutParams();
                shareDialog = new ShareFnView(context, activity, videoInfo, this, new ShareFnView.OnShareListener() {
                    @Override
                    public void onSuccess() {
                        // The count is updated locally on the VideoInfo now shown.
                        ShortVideoPlayer.this.videoInfo.shareCount += 1;
                        // The share column is told too, so it can update its own display.
                        functionView.shareSuccess();
                    }
                });
                addView(shareDialog, params);
            } else {
                shareDialog.show(videoInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

   //初始化清晰度
    private void initDefine() {
        // Four cases: on WIFI, mode 1 gives "shd" and other modes "高清". On any other network, mode
        // 1 gives "hd" and other modes "清晰". Mode 1 uses player codes, while other modes use
        // display labels.
        if ("WIFI".equals(SlugNetWork.getNetworkType(context))) {
            if (videoInfo.mode == 1) {
                define = "shd";
            } else {
                define = "高清";
            }
        } else {
            if (videoInfo.mode == 1) {
                define = "hd";
            } else {
                define = "清晰";
            }
        }
    }

    //字符串转换 点播显示
    private String convertRealDefine(String each) {
        // Moves each known label one step down for display: "蓝光" to "超清", "超清" to "高清", "高清" to
        // "清晰". Any other label is returned unchanged.
        switch (each) {
            case "高清":
                return "清晰";
            case "超清":
                return "高清";
            case "蓝光":
                return "超清";
        }
        return each;
    }

    //字符串转换 点播传值
    private String convertTgaDefine(String each) {
        // Reverses convertRealDefine for the three labels it produces. For example
        // convertTgaDefine(convertRealDefine("蓝光")) gives "蓝光" again. Unknown labels pass through
        // unchanged.
        switch (each) {
            case "高清":
                return "超清";
            case "超清":
                return "蓝光";
            case "清晰":
                return "高清";
        }
        return each;
    }

    public void loadCover(VideoInfo videoInfo) {
        // Falls back to 16:9 when either dimension is not positive; otherwise a 720x1280 video
        // gives 0.5625.
        float aspectRatio = 16f / 9f;
        if (videoInfo.width > 0 && videoInfo.height > 0) {
            aspectRatio = 1f * videoInfo.width / videoInfo.height;
        }
        try {
            SlugLog.i(TAG, "start addCoverPic");
            NetWorkImageView netWorkImageView = videoPic;
            // Clearing the old bitmap first keeps the previous cover from showing while the new
            // one loads. Making it visible undoes the hide done by onPlayInfoUpdate.
            netWorkImageView.setImageBitmap(null);
            netWorkImageView.setVisibility(VISIBLE);

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // widthAtFullHeight is the width the cover would need at full screen height. On a 1080x1920
            // screen at 16:9 it is 1920 * 1.78 = 3413, which is wider than 1080, so the cover
            // becomes 1080 wide and 1080 / 1.78 = 607 high. On a 1920x1080 screen it is 1080 *
            // 1.78 = 1920, which fits, so the cover is 1920x1080. Either way the cover fits inside
            // the screen and keeps its ratio.
            int widthAtFullHeight = (int) (screenHeight * aspectRatio);
            int realWidth = screenWidth, realHeight = screenHeight;
            if (widthAtFullHeight > screenWidth) {
                realHeight = (int) (screenWidth / aspectRatio);
            } else {
                realWidth = widthAtFullHeight;
            }
            LayoutParams layoutParams = SlugUtil.getRelativeWrapLayoutParams();
            layoutParams.width = realWidth;
            layoutParams.height = realHeight;
            // The computed box is centred, so the unused screen area is split evenly on both
            // sides.
            layoutParams.addRule(CENTER_IN_PARENT);

            netWorkImageView.setLayoutParams(layoutParams);
            // The image is loaded from the VideoInfo's coverUrl into the resized view.
            netWorkImageView.setImageURL(videoInfo.coverUrl);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
