// Stand-in for the LiteAV SDK's live/on-demand player, which ships only as an .aar whose native
// decoder can't run on these machines: only the members that the player fragment calls, handing
// the work to android.media.MediaPlayer. Every play type is opened the same way.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private static final int PROGRESS_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                Bundle param = new Bundle();
                param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, mediaPlayer.getCurrentPosition() / 1000);
                listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Returns 0 once the stream is opening, -1 when its address can't be opened. */
    public int startPlay(String url, int playType) {
        stopPlay(true);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException | IllegalArgumentException e) {
            stopPlay(true);
            return -1;
        }
        mediaPlayer.setDisplay(playerView.getHolder());
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
            handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
        });
        mediaPlayer.setOnCompletionListener(
                mp -> listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle()));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            listener.onPlayEvent(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle());
            return true;
        });
        mediaPlayer.prepareAsync();
        return 0;
    }

    /**
     * clearLastFrame is ignored in this stub; the SDK's player uses it to decide whether the view
     * keeps showing the last frame.
     */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        return 0;
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** Returns 0 when it seeks, -1 when nothing is ready or the position lies outside the stream. */
    public int seek(int seconds) {
        if (!prepared || seconds < 0 || seconds * 1000 > mediaPlayer.getDuration()) {
            return -1;
        }
        mediaPlayer.seekTo(seconds * 1000);
        return 0;
    }
}
