// Stand-in for the hybrid-app engine's plug-in base class, which can't be had: only the members
// that the plug-in calls. Scripts for the page go to the browser view as javascript: URLs.
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.sytavik.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {
    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    protected abstract boolean clean();

    public void onCallback(String js) {
        mBrwView.loadUrl(js);
    }

    public void errorCallback(int opCode, int errorCode, String errorInfo) {
        onCallback("javascript:if(window.onPluginError){onPluginError(" + opCode + "," + errorCode
                + ",'" + errorInfo + "');}");
    }

    public void addViewToWebView(View child, AbsoluteLayout.LayoutParams params, String tag) {
        child.setTag(tag);
        mBrwView.addView(child, params);
    }

    public void removeViewFromWebView(String tag) {
        // A window's decor view is a root namespace, which findViewWithTag doesn't enter.
        for (int i = mBrwView.getChildCount() - 1; i >= 0; i--) {
            if (tag.equals(mBrwView.getChildAt(i).getTag())) {
                mBrwView.removeViewAt(i);
            }
        }
    }

    public void removeViewFromCurrentWindow(View child) {
        ((ViewGroup) mBrwView.getParent()).removeView(child);
    }
}
