/*
 * Drives open, close, showMenu and shoping through PluginHost and checks where the player view
 * lands, in the host's browser view or window, what the header shows and which scripts reach the
 * page. Each test starts from a new host whose plug-in statics are reset, so the first open in a
 * test is never refused as a repeat.
 */
package com.tencent.rtmp.demo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.sytavik.wbpalmstar.widgetone.uexDemo.R;

/** open, close and the header, through the plug-in as the host joins it. */
@RunWith(RobolectricTestRunner.class)
public class OpenCloseTest {
    /**
     * The one-entry data array with url, desc and videoType 0; it has no braces so tests can
     * splice it after their own keys.
     */
    static final String DATA = "\"data\":[{\"url\":\"http://localhost/live\",\"desc\":\"Room 1\",\"videoType\":0}]";

    private PluginHost host;

    @Before
    public void setUp() {
        host = new PluginHost();
    }


    /**
     * Reads from MainActivity.me, the window opened last; after close it still points at that
     * closed window.
     */
    private View view(int id) {
        return MainActivity.me.findViewById(id);
    }

    @Test
    public void openScrollingPutsThePlayerInTheBrowserViewAtItsPlace() {
        host.call("open", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200," + DATA + "}");

        // Without forceFullScreen the player is the browser view's only child, placed by
        // AbsoluteLayout params at the page's x, y, width and height.
        View player = host.browser.getChildAt(0);
        assertEquals("Video_Player_View", player.getTag());
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) player.getLayoutParams();
        assertEquals(10, lp.x);
        assertEquals(20, lp.y);
        assertEquals(300, lp.width);
        assertEquals(200, lp.height);
        assertEquals("Room 1", ((TextView) view(R.id.room_name)).getText().toString());
        // The window still holds only the browser view.
        assertEquals(1, host.window.getChildCount());
    }

    @Test
    public void openFullScreenPutsThePlayerInTheWindowFullSize() {
        host.call("open", "{\"forceFullScreen\":true,\"x\":10,\"y\":20,\"width\":300,\"height\":200," + DATA + "}");

        assertEquals(0, host.browser.getChildCount());
        // Full screen leaves the browser view empty and adds the player to the window after it,
        // ignoring the given place and size.
        assertEquals(2, host.window.getChildCount());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) host.window.getChildAt(1).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        assertEquals(0, lp.leftMargin);
        assertEquals(0, lp.topMargin);
    }

    @Test
    public void openRefusesBadArgumentsAndOpensOnce() {
        // Three bad forms: no argument, no data key and an empty data array; each sends one 'error
        // params!' callback and adds no view.
        host.call("open");
        host.call("open", "{\"x\":1}");
        host.call("open", "{\"x\":1,\"data\":[]}");
        assertEquals(0, host.browser.getChildCount());
        assertEquals(3, host.callbacks.size());
        for (String js : host.callbacks) {
            assertTrue(js, js.contains("'error params!'"));
        }

        host.call("open", "{" + DATA + "}");
        // A second open while one is showing adds no view and sends no callback, so the count
        // stays 3.
        host.call("open", "{" + DATA + "}");
        assertEquals(1, host.browser.getChildCount());
        assertEquals(3, host.callbacks.size());
    }

    @Test
    public void openWithoutDescOpensWithNoRoomName() {
        host.call("open", "{\"data\":[{\"url\":\"http://localhost/live\"}]}");

        assertEquals(1, host.browser.getChildCount());
        // With no desc in the entry the room name stays empty.
        assertEquals("", ((TextView) view(R.id.room_name)).getText().toString());
        // A device's Log refuses a null message with NullPointerException; Robolectric's keeps it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertNotNull(item.tag, item.msg);
        }
    }

    @Test
    public void closeTakesThePlayerOutAsItWasAddedAndEndsIt() {
        host.call("open", "{" + DATA + "}");
        MainActivity first = MainActivity.me;
        host.call("close");
        // Close undoes the open the way it was made: out of the browser view here, out of the
        // window below, and the player's activity is destroyed both times.
        assertEquals(0, host.browser.getChildCount());
        assertTrue(first.isDestroyed());

        host.call("open", "{\"forceFullScreen\":true," + DATA + "}");
        MainActivity second = MainActivity.me;
        host.call("close");
        assertEquals(1, host.window.getChildCount());
        assertTrue(second.isDestroyed());

        // Controls after close reach nothing.
        host.call("showMenu", "0");
        // view() reads the second, destroyed window, so its header and comment layer keep their
        // visible state.
        host.call("bulletScreen", "0");
        assertEquals(View.VISIBLE, view(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.danmakuView).getVisibility());
    }

    @Test
    public void showMenuAndShopingShowAndHideTheHeaderAndShopButton() {
        host.call("open", "{" + DATA + "}");
        assertEquals(View.VISIBLE, view(R.id.header).getVisibility());
        assertEquals(View.GONE, view(R.id.shopping).getVisibility());

        host.call("showMenu", "0");
        host.call("shoping", "1");
        assertEquals(View.GONE, view(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.shopping).getVisibility());

        host.call("showMenu", "1");
        // Any value but 1 hides, so "2" acts as "0".
        host.call("shoping", "2");
        assertEquals(View.VISIBLE, view(R.id.header).getVisibility());
        assertEquals(View.GONE, view(R.id.shopping).getVisibility());
    }

    @Test
    public void backAndShopClicksReachThePage() {
        host.call("open", "{" + DATA + "}");
        host.call("shoping", "1");

        view(R.id.back).performClick();
        view(R.id.shopping).performClick();

        // Each click sends one script that calls the page's callback with an empty string, and
        // only if the page defines it.
        assertEquals("javascript:if(uexQcloudAV.cbDoBackBtnCallback){uexQcloudAV.cbDoBackBtnCallback('');}",
                host.callbacks.get(0));
        assertEquals("javascript:if(uexQcloudAV.cbDoShoppingBtnCallback){uexQcloudAV.cbDoShoppingBtnCallback('');}",
                host.callbacks.get(1));
    }
}
