// Stand-in for the LiteAV SDK's player listener (its native decoder can't run here).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);
}
