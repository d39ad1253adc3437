package com.tencent.rtmp.demo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.sytavik.wbpalmstar.widgetone.uexDemo.R;

/**
 * The player window that EUExQCloudAV.open() embeds in the page: a header with back, room name
 * and shopping button over the player fragment.
 */
public class MainActivity extends Activity {
    /** The player window created last; the plug-in's header controls reach it here. */
    static MainActivity me;

    private View header;
    private View shopping;
    private TextView roomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the plug-in reaches the newest window even while it is still being built.
        me = this;
        setContentView(R.layout.activity_main);
        header = findViewById(R.id.header);
        shopping = findViewById(R.id.shopping);
        roomName = findViewById(R.id.room_name);
        findViewById(R.id.back).setOnClickListener(
                v -> EUExQCloudAV.callbackToJs(EUExQCloudAV.CB_BACKBTN_CLICKED, ""));
        shopping.setOnClickListener(
                v -> EUExQCloudAV.callbackToJs(EUExQCloudAV.CB_SHOPBTN_CLICKED, ""));

        // setTitle also fills the room name, so this must come after roomName is found. A missing
        // title shows empty text.
        setTitle(getIntent().getStringExtra("title"));
        // The fragment comes from the layout set above, so it is looked up only after
        // setContentView.
        LivePlayerActivity player = getMPlayerFragment();
        player.setUrl(getIntent().getStringExtra("url"));
        // A missing videoType plays as type 0.
        player.setPlayType(getIntent().getIntExtra("videoType", 0));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        roomName.setText(title);
    }

    public LivePlayerActivity getMPlayerFragment() {
        return (LivePlayerActivity) getFragmentManager().findFragmentByTag("player");
    }

    /** 1 shows the shopping button, any other value hides it. */
    public void setShopping(int show) {
        // GONE, so the header gives up the button's space.
        shopping.setVisibility(show == 1 ? View.VISIBLE : View.GONE);
    }

    /** 1 shows the header, any other value hides it. */
    public void switchHeader(int show) {
        header.setVisibility(show == 1 ? View.VISIBLE : View.GONE);
    }
}
