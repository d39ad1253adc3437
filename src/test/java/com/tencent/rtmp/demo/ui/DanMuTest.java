/*
 * Each test opens one player through PluginHost and then reads the comment layer and the view
 * count from the window MainActivity.me holds, so the open in setUp must come first.
 */
package com.tencent.rtmp.demo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sytavik.wbpalmstar.widgetone.uexDemo.R;

/** Bullet comments and the view count, through the plug-in as the host joins it. */
@RunWith(RobolectricTestRunner.class)
public class DanMuTest {
    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost();
        host.call("open", "{" + OpenCloseTest.DATA + "}");
    }

    @Test
    public void bulletScreenShowsAndHidesTheCommentLayer() {
        View layer = MainActivity.me.findViewById(R.id.danmakuView);
        assertEquals(View.VISIBLE, layer.getVisibility());
        // "0" hides the layer as INVISIBLE, not GONE, so it keeps its place in the layout.
        host.call("bulletScreen", "0");
        assertEquals(View.INVISIBLE, layer.getVisibility());
        host.call("bulletScreen", "1");
        assertEquals(View.VISIBLE, layer.getVisibility());
    }

    @Test
    public void bulletScreenTextCrossesFromRightToLeftAndLeaves() {
        ViewGroup layer = MainActivity.me.findViewById(R.id.danmakuView);
        host.call("bulletScreenText", "first"); // as the page opens the player, before its layout
        // Lets a frame lay the layer out: "first" went in at height 0, so rows was max(1, 0) = 1
        // and its top margin 0; "second" sees a real height with one child already there and lands
        // one line lower.
        PluginHost.waitMs(100);
        host.call("bulletScreenText", "second");

        assertEquals(2, layer.getChildCount());
        TextView first = (TextView) layer.getChildAt(0);
        TextView second = (TextView) layer.getChildAt(1);
        assertEquals("first", first.getText().toString());
        assertEquals("second", second.getText().toString());
        // A new comment starts at the layer's right edge: fraction 0 gives width minus 0 times the
        // way.
        assertEquals(layer.getWidth(), second.getTranslationX(), 0f);
        assertTrue(topMargin(second) > topMargin(first));

        // About 2.1 s into a 6 s crossing, the first comment is partway across, and it keeps
        // moving left.
        PluginHost.waitMs(2000);
        float earlier = first.getTranslationX();
        assertTrue(earlier > 0 && earlier < layer.getWidth());
        PluginHost.waitMs(2000);
        assertTrue(first.getTranslationX() < earlier);
        // After 10.1 s in all, both 6 s crossings have ended and each removed its own comment.
        PluginHost.waitMs(6000);
        assertEquals(0, layer.getChildCount());
    }

    private static int topMargin(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    @Test
    public void viewCountShowsTheNumber() {
        // setVideoCount writes String.valueOf(count), so the shown text equals the argument.
        host.call("viewCount", "321");
        assertEquals("321", ((TextView) MainActivity.me.findViewById(R.id.videoCount)).getText().toString());
    }
}
