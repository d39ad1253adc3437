/*
 * Plays streams that Robolectric's media player knows and checks the scripts each control sends
 * and the position getCurrentTime reports. Time moves only inside waitMs, so each wait fixes which
 * frames and playback events have run before an assertion. videoType 4 serves as the seekable
 * stream and 0 as the live one.
 */
package com.tencent.rtmp.demo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.widgetone.uexDemo.R;

/** init, playback controls and their callbacks, through the plug-in as the host joins it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    static final String VOD = "http://localhost/vod/a.mp4";

    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost();
        PluginHost.media(VOD, 10);
    }

    /**
     * Builds a one-entry data array for open or setUrl.
     */
    private static String entry(String url, String desc, int videoType) {
        return "\"data\":[{\"url\":\"" + url + "\",\"desc\":\"" + desc + "\",\"videoType\":" + videoType + "}]";
    }

    /** Plays the 10 s stream and lets half a second pass: the player begins with the next frame. */
    private void openAndStart(int videoType) {
        // This init value is answered with 0, so start may play.
        host.call("init", "key", "1900000000");
        host.call("open", "{" + entry(VOD, "Room", videoType) + "}");
        startAndWait();
    }

    private void startAndWait() {
        host.call("start");
        PluginHost.waitMs(500);
    }

    private String js(String callback, String data) {
        return "javascript:if(uexQcloudAV." + callback + "){uexQcloudAV." + callback + "('" + data + "');}";
    }

    /**
     * The script sent most recently; it throws if none has been sent.
     */
    private String last() {
        return host.callbacks.get(host.callbacks.size() - 1);
    }

    private String currentTime() {
        host.call("getCurrentTime");
        return last();
    }

    @Test
    public void initRefusesOnlyAPassedDeadlineBelowTheLimitAndStartWaitsForIt() {
        // Start before any init, and again after a refused init, sends nothing and plays nothing:
        // the one callback is init's -1.
        host.call("open", "{" + entry(VOD, "Room", 4) + "}");
        host.call("start");
        host.call("init", "key", "1500000000");
        host.call("start");
        assertEquals(1, host.callbacks.size());
        assertEquals(js("initCallback", "-1"), last());
        assertFalse(EUExQCloudAV.player.isPlaying());

        // Both higher values are accepted, and only then does start reach the play-success
        // callback.
        host.call("init", "key", "1535540965");
        assertEquals(js("initCallback", "0"), last());
        host.call("init", "key", "1900000000");
        assertEquals(js("initCallback", "0"), last());
        startAndWait();
        assertEquals(js("cbDoPlaySuccessCallback", ""), last());
        assertTrue(EUExQCloudAV.player.isPlaying());
    }

    @Test
    public void startPlaysToTheEndAndStopOrCloseEndsPlayback() {
        openAndStart(4);
        assertEquals(js("cbDoPlaySuccessCallback", ""), last());
        // Ten more seconds carry the 10 s stream past its end.
        PluginHost.waitMs(10000);
        assertEquals(js("cbDoPlayEndCallback", ""), last());

        startAndWait();
        // After stop no end callback comes, even well past the stream's length.
        host.call("stop");
        int sent = host.callbacks.size();
        PluginHost.waitMs(11000);
        assertFalse(EUExQCloudAV.player.isPlaying());
        assertEquals(sent, host.callbacks.size());

        startAndWait();
        // Close ends playback too; the one new script is the play success from the start just
        // before it.
        host.call("close");
        assertFalse(EUExQCloudAV.player.isPlaying());
        PluginHost.waitMs(11000);
        assertEquals(sent + 1, host.callbacks.size());
    }

    @Test
    public void pauseHoldsThePositionAndPlayGoesOn() {
        openAndStart(4);
        PluginHost.waitMs(1500);
        // Positions are whole seconds from the last progress event, so they trail the clock: 2 s
        // after start reads 1, 4 s reads 3.
        assertEquals(js("cbGetCurrentTime", "1"), currentTime());
        PluginHost.waitMs(2000);
        assertEquals(js("cbGetCurrentTime", "3"), currentTime());

        host.call("pause");
        // While paused, 2.5 s pass and the position stays 3.
        PluginHost.waitMs(2500);
        assertFalse(EUExQCloudAV.player.isPlaying());
        assertEquals(js("cbGetCurrentTime", "3"), currentTime());

        host.call("play");
        PluginHost.waitMs(1000);
        assertTrue(EUExQCloudAV.player.isPlaying());
        assertEquals(js("cbGetCurrentTime", "4"), currentTime());
    }

    @Test
    public void seekToMovesAVodStreamAndRefusesWhatItCantSeek() {
        host.call("init", "key", "1900000000");
        host.call("open", "{" + entry(VOD, "Room", 4) + "}");
        // Before start nothing plays, so the seek is refused and its callback sent.
        host.call("seekTo", "5");
        assertEquals(js("cbSeekToCallback", ""), last());

        startAndWait();
        // A seek inside the stream sends no callback; a second later the position reads 7.
        host.call("seekTo", "7");
        PluginHost.waitMs(1000);
        assertEquals(js("cbGetCurrentTime", "7"), currentTime());

        // 11 lies past the 10 s end: refused with the callback, and play goes on from 7 to 8.
        host.call("seekTo", "11");
        assertEquals(js("cbSeekToCallback", ""), last());
        PluginHost.waitMs(1000);
        assertEquals(js("cbGetCurrentTime", "8"), currentTime());
    }

    @Test
    public void seekToOnALiveStreamSendsTheSeekCallback() {
        openAndStart(0);
        // A live stream refuses any seek, so the position keeps counting from the start.
        host.call("seekTo", "5");
        assertEquals(js("cbSeekToCallback", ""), last());
        PluginHost.waitMs(1000);
        assertEquals(js("cbGetCurrentTime", "1"), currentTime());
    }

    @Test
    public void setUrlStopsShowsTheNewTitleAndPlaysOnlyWhenAsked() {
        String next = "http://localhost/vod/b.mp4";
        PluginHost.media(next, 3);
        openAndStart(4);

        // setUrl without startPlay stops the player and shows the new desc as the title.
        host.call("setUrl", "{" + entry(next, "Room 2", 4) + "}");
        assertFalse(EUExQCloudAV.player.isPlaying());
        assertEquals("Room 2", ((TextView) MainActivity.me.findViewById(R.id.room_name)).getText().toString());

        // With startPlay true the new 3 s stream plays to its end.
        host.call("setUrl", "{\"startPlay\":true," + entry(next, "Room 3", 4) + "}");
        PluginHost.waitMs(500);
        assertEquals(js("cbDoPlaySuccessCallback", ""), last());
        assertEquals("Room 3", ((TextView) MainActivity.me.findViewById(R.id.room_name)).getText().toString());
        PluginHost.waitMs(3000);
        assertEquals(js("cbDoPlayEndCallback", ""), last());
    }

    @Test
    public void appPauseAndResumeResumeOnlyWhatTheAppPaused() {
        openAndStart(4);
        // pause-app and resume-app run the host activity's lifecycle, which calls the plug-in's
        // onActivityPause and onActivityResume.
        host.run("pause-app");
        assertFalse(EUExQCloudAV.player.isPlaying());
        host.run("resume-app");
        assertTrue(EUExQCloudAV.player.isPlaying());

        // A page pause made before the app pauses stays in force through resume-app.
        host.call("pause");
        host.run("pause-app");
        host.run("resume-app");
        assertFalse(EUExQCloudAV.player.isPlaying());
    }
}
