package com.tencent.rtmp.demo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;

import org.sytavik.wbpalmstar.widgetone.uexDemo.R;

/**
 * The player inside MainActivity: plays the url with its play type, lays bullet comments over the
 * video and shows the view count. EUExQCloudAV drives it.
 */
public class LivePlayerActivity extends Fragment implements ITXLivePlayListener {
    /** How long a bullet comment takes to cross the video. */
    private static final int DANMU_CROSSING_MS = 6000;

    private TXLivePlayer mLivePlayer;
    private FrameLayout mDanMuLayer;
    private TextView mVideoCount;
    private String mUrl;
    private int mPlayType;
    private int mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_play, container, false);
        mDanMuLayer = view.findViewById(R.id.danmakuView);
        mVideoCount = view.findViewById(R.id.videoCount);
        mLivePlayer = new TXLivePlayer(getActivity());
        mLivePlayer.setPlayerView(view.findViewById(R.id.video_view));
        mLivePlayer.setPlayListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops playback so no play events reach the page once the fragment is gone.
        mLivePlayer.stopPlay(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLivePlayer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLivePlayer.pause();
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            EUExQCloudAV.callbackToJs(EUExQCloudAV.CB_PLAY_SUCCESSED, "");
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // Kept so progressGet still answers while paused, with the last position reported.
            mProgress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            EUExQCloudAV.callbackToJs(EUExQCloudAV.CB_PLAY_FINISHED, "");
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setPlayType(int playType) {
        mPlayType = playType;
    }

    public void doPlay() {
        mLivePlayer.startPlay(mUrl, mPlayType);
    }

    public void doStop() {
        mLivePlayer.stopPlay(true);
    }

    public void doPause() {
        mLivePlayer.pause();
    }

    public void doResume() {
        mLivePlayer.resume();
    }

    public boolean isPlaying() {
        return mLivePlayer.isPlaying();
    }

    /** The position in seconds from the last progress event. */
    public int progressGet() {
        return mProgress;
    }

    /**
     * Returns true, seeking nothing, when nothing plays, the stream is live or the player refuses
     * the position; false once it has sought.
     */
    public boolean seekTo(int seconds) {
        boolean live = mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_RTMP
                || mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        // The live check short-circuits, so seek is never called on a live stream.
        return live || mLivePlayer.seek(seconds) != 0;
    }

    public void setDanMuStatus(boolean show) {
        // INVISIBLE rather than GONE keeps the layer's size, so rows and crossing width stay right
        // while hidden.
        mDanMuLayer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sends the text across the video from right to left and removes it once it has left. Each
     * frame reads the layer's width, so a comment sent before the layer's first layout still
     * enters from its right edge.
     */
    public void addDanMu(String text) {
        final TextView comment = new TextView(getActivity());
        comment.setText(text);
        comment.setTextColor(Color.WHITE);
        comment.setSingleLine(true);
        // At least one row, so the modulo below never divides by zero while the layer has no
        // height before its first layout. For example, a 300 px layer with 50 px lines gives 6
        // rows.
        int rows = Math.max(1, mDanMuLayer.getHeight() / comment.getLineHeight());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row comes from the number of comments still on the layer, counted before this one is
        // added. With 6 rows, the seventh lands back on the top row.
        lp.topMargin = (mDanMuLayer.getChildCount() % rows) * comment.getLineHeight();
        mDanMuLayer.addView(comment, lp);
        // Measured at its natural size so its width is known before any layout pass, since the
        // crossing distance needs it.
        comment.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ValueAnimator crossing = ValueAnimator.ofFloat(0f, 1f);
        crossing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The distance is the layer width plus the text width, so at fraction 1 the text
                // has fully left on the left. For example, a 1000 px layer and 200 px text move
                // from 1000 to -200.
                int way = mDanMuLayer.getWidth() + comment.getMeasuredWidth();
                comment.setTranslationX(mDanMuLayer.getWidth() - animation.getAnimatedFraction() * way);
            }
        });
        crossing.setDuration(DANMU_CROSSING_MS);
        crossing.setInterpolator(new LinearInterpolator());
        crossing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing finished comments keeps the child count, and with it the row choice,
                // limited to comments on screen.
                mDanMuLayer.removeView(comment);
            }
        });
        crossing.start();
    }

    public void setVideoCount(int count) {
        mVideoCount.setText(String.valueOf(count));
    }
}
