/*
 * Full-screen landscape activity that plays a video from the app's assets on a SurfaceView centred
 * with margins for a fixed aspect ratio. It finishes when playback ends, when playback fails, or
 * on Back if skipping is allowed. onCreate builds the layout and registers the surface callback.
 * surfaceCreated then creates and prepares the MediaPlayer, and onPrepared starts it. The player,
 * surface view, holder, status text and pause flag are static, so they are shared across
 * instances, and onDestroy releases the player. Failures return RESULT_CANCELED with a KEY_RESULT
 * extra holding one of the VALUE_FAILED strings. Normal completion only sets PLAYER_STATUS.
 */
package jp.co.obraria.android.lib.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.co.obraria.app.android.lib.commons.log.DLog;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback {

    public static final String KEY_VIDEO_FILEPATH = "videofilepath";
    public static final String KEY_RESULT = "result";
    public static final String VALUE_COMPLETE = "complete";
    public static final String VALUE_FAILED_PATH_IS_NULL = "path is null";
    public static final String VALUE_FAILED_VIDEO_UNSUPPORTED = "video unsupported";
    public static final String VALUE_FAILED_PUSH_BACKBUTTON = "push backbutton";

    private String mVideoPath;
    public Activity mActivity;
    public static SurfaceView mSurfaceView;
    public static SurfaceHolder mHolder;

    /**
     * Width over height of the video frame; it decides whether the margins go at the top and
     * bottom or at the sides.
     */
    public static float VIDEO_ASPECT_RATIO = 1.775f;

    /**
     * Holds the last outcome text, either "success" or an "error:..." message.
     */
    public static String PLAYER_STATUS = "";

    /**
     * Set in onPause and cleared in onResume; the completion listener does not finish the activity
     * while this is true.
     */
    public static boolean ON_PAUSED = false;

    /**
     * Stops onResume from registering the surface callback again right after onCreate has already
     * done so.
     */
    public boolean mediaPlayerPrepared = false;

    public static MediaPlayer mMediaPlayer = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        DLog.d(Consts.TAG, "VideoActivity#onCreate called!!");
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mActivity = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 画面のサイズ取得
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();

        final Point size = new Point();
        // Display.getSize exists only after HONEYCOMB_MR1; older systems use getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            disp.getSize(size);
        } else {
            size.x = disp.getWidth();
            size.y = disp.getHeight();
        }

        // 画面の縦横によって、セットする宣言的なレイアウト状態を変更して全画面表示する。
        final float x = size.x;
        final float y = size.y;

        final float screenRatio = x / y;

        int topMargin = 0;
        int sideMargin = 0;

        // Worked examples: a 1280x800 screen has ratio 1.6, below 1.775, so topMargin = (800 -
        // 1280/1.775)/2 ≈ 39. A 2000x1000 screen has ratio 2.0, so sideMargin = (2000 - 1775)/2 =
        // 112.
        if (screenRatio < VIDEO_ASPECT_RATIO) {
            topMargin = (int) ((y - (x / VIDEO_ASPECT_RATIO)) / 2);
        } else {
            sideMargin = (int) ((x - (VIDEO_ASPECT_RATIO * y)) / 2);
        }

        final RelativeLayout rl = new RelativeLayout(this);
        VideoPlayerActivity.mSurfaceView = new SurfaceView(this);
        final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(size.x, size.y);
        layoutParam.setMargins(sideMargin, topMargin, sideMargin, topMargin);
        rl.addView(VideoPlayerActivity.mSurfaceView, layoutParam);
        setContentView(rl);

        // 動画のpathを取得
        mVideoPath = getIntent().getStringExtra(VideoPlayerActivity.KEY_VIDEO_FILEPATH);
        // finish() only schedules closing; onCreate keeps going and still runs the preparation
        // below.
        if (mVideoPath == null || mVideoPath.equals("")) {
            setResult(Activity.RESULT_CANCELED, VideoPlayerActivity.KEY_RESULT, VideoPlayerActivity.VALUE_FAILED_PATH_IS_NULL);
            finish();
        }

        // 動画再生の準備
        this.prepareMediaPlayer();
        mediaPlayerPrepared = true;
    }

    @Override
    public void onResume() {
        DLog.d(Consts.TAG, "VideoActivity#onResume called!!");
        VideoPlayerActivity.ON_PAUSED = false;

        super.onResume();

        if (mediaPlayerPrepared == false) {
            prepareMediaPlayer();
            mediaPlayerPrepared = true;
        }
    }

    public void prepareMediaPlayer() {
        DLog.d(Consts.TAG, "VideoActivity#prepareMediaPlayer called!!");
        VideoPlayerActivity.mHolder = mSurfaceView.getHolder();
        // PUSH_BUFFERS was needed for video surfaces on early Android and is ignored from
        // Honeycomb onward.
        VideoPlayerActivity.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        VideoPlayerActivity.mHolder.addCallback(this);
    }

    @Override
    public void onPause() {
        DLog.d(Consts.TAG, "VideoActivity#onPause called!!");
        VideoPlayerActivity.ON_PAUSED = true;

        super.onPause();

        // Cleared so that the next onResume registers the surface callback again.
        mediaPlayerPrepared = false;
    }

    @Override
    public void onDestroy() {
        DLog.d(Consts.TAG, "VideoActivity#onDestroy called!!");

        super.onDestroy();

        if (mSurfaceView != null) {
            mSurfaceView = null;
        }

        // Stops and releases the shared player and clears it, so the next instance starts with
        // none.
        if (VideoPlayerActivity.mMediaPlayer != null) {
            VideoPlayerActivity.mMediaPlayer.stop();
            VideoPlayerActivity.mMediaPlayer.release();
            VideoPlayerActivity.mMediaPlayer = null;
        }

        mediaPlayerPrepared = false;

        System.gc();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        DLog.d(Consts.TAG, "VideoActivity#dispatchKeyEvent called!!");
        // Back is consumed on key-up whether or not skipping is allowed, so it does nothing unless
        // Consts.isMovieSkip() is true.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (Consts.isMovieSkip()) {
                setResult(Activity.RESULT_CANCELED, VideoPlayerActivity.KEY_RESULT, VideoPlayerActivity.VALUE_FAILED_PUSH_BACKBUTTON);
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Wraps one string extra in a result Intent.
     */
    private void setResult(int resultCode, String key, String value) {
        DLog.d(Consts.TAG, "VideoActivity#setResult resultCode:" + resultCode + " key:" + key + " value:" + value);

        Intent data = new Intent();

        data.putExtra(key, value);

        setResult(resultCode, data);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DLog.d(Consts.TAG, "VideoActivity#surfaceCreated called!!");
        // A player left from an earlier surface is released before a new one is made, because the
        // static field may still hold it.
        VideoPlayerActivity.mHolder = holder;
        if (VideoPlayerActivity.mMediaPlayer != null) {
            VideoPlayerActivity.mMediaPlayer.release();
        }
        VideoPlayerActivity.mMediaPlayer = new MediaPlayer();

        try {

            // mVideoPath is an asset path; openFd only works for assets stored uncompressed, and
            // any failure lands in the catch below.
            final AssetFileDescriptor afd = getAssets().openFd(mVideoPath);
            VideoPlayerActivity.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();

            VideoPlayerActivity.mMediaPlayer.setDisplay(mHolder);
            VideoPlayerActivity.mMediaPlayer.prepare();

            VideoPlayerActivity.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    DLog.d(Consts.TAG, "VideoActivity#onPrepared called!!");
                    // Marking the video as playing means later errors no longer finish the
                    // activity.
                    Consts.setPlayingVideo(true);

                    if (mMediaPlayer == null) {
                        PLAYER_STATUS = "error:mMediaPlayer is Null";
                        finish();
                    }

                    VideoPlayerActivity.mMediaPlayer.start();
                }
            });

            VideoPlayerActivity.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DLog.d(Consts.TAG, "VideoActivity#onError called!!");
                    // Returning false makes MediaPlayer also call onCompletion after the error.
                    if (Consts.isPlayingVideo() == false) {
                        PLAYER_STATUS = "error:what:" + what + "extra:" + extra;
                        finish();
                    }
                    return false;
                }
            });

            VideoPlayerActivity.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    DLog.d(Consts.TAG, "VideoActivity#onCompletion called!!");
                    // An end reached while paused leaves the activity open.
                    if (VideoPlayerActivity.ON_PAUSED == false) {
                        PLAYER_STATUS = "success";
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Consts.saveException(e);
            // Any setup exception, including a missing or unreadable asset, is reported as "video
            // unsupported".
            setResult(Activity.RESULT_CANCELED, VideoPlayerActivity.KEY_RESULT, VideoPlayerActivity.VALUE_FAILED_VIDEO_UNSUPPORTED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DLog.d(Consts.TAG, "VideoActivity#surfaceChanged called!!");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DLog.d(Consts.TAG, "VideoActivity#surfaceDestroyed called!!");
    }

}
