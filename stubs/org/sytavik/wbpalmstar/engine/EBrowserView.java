// Stand-in for the hybrid-app engine's web view, which can't be had: a plain WebView with only
// the member that the plug-in calls. The engine's window is the view that holds the browser view.
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class EBrowserView extends WebView {

    public EBrowserView(Context context) {
        super(context);
    }

    public void addViewToCurrentWindow(View child, FrameLayout.LayoutParams params) {
        ((ViewGroup) getParent()).addView(child, params);
    }
}
