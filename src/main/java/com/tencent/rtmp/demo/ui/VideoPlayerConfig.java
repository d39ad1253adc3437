/*
 * A plain holder for the player options read from the page: each option has its own setter, and
 * only the two flags that pick where the player view goes can be read back.
 */
package com.tencent.rtmp.demo.ui;

/**
 * The options that EUExQCloudAV.open() reads from the page; only the full-screen and scrolling
 * choices decide how the player view is attached.
 */
public class VideoPlayerConfig {
    /**
     * Position and size of the player view as the page gave them.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int startTime;
    private boolean autoStart;
    private boolean forceFullScreen;
    private boolean showCloseButton;
    private boolean showScaleButton;
    private boolean scrollWithWeb;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setForceFullScreen(boolean forceFullScreen) {
        this.forceFullScreen = forceFullScreen;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setShowScaleButton(boolean showScaleButton) {
        this.showScaleButton = showScaleButton;
    }

    public void setScrollWithWeb(boolean scrollWithWeb) {
        this.scrollWithWeb = scrollWithWeb;
    }

    /**
     * True puts the player in the host window at full size rather than in the browser view;
     * OpenCloseTest expects MATCH_PARENT and zero margins even when x, y, width and height are
     * given.
     */
    public boolean getForceFullScreen() {
        return forceFullScreen;
    }

    public boolean getScrollWithWeb() {
        return scrollWithWeb;
    }
}
