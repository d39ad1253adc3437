// Stand-in for the LiteAV SDK's video view (its native decoder can't run here): the surface that
// the TXLivePlayer stand-in hands to android.media.MediaPlayer.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class TXCloudVideoView extends SurfaceView {

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
