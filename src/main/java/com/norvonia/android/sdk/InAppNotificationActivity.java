package com.norvonia.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows one in-app message over the current screen. The extras are the flattened message that
 * InAppManager validated: "html" (the content), "pos" (b, t, l, r or c: bottom, top, left, right,
 * centre), the width "xdp" (dp) or "xp" (percent of the screen), the height "ydp" or "yp", "dk"
 * (dim the screen behind the message) and "sc" (show a close control). Back also closes it.
 * Declare it in the manifest with a translucent theme so the screen behind stays visible.
 */
public final class InAppNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle notif = getIntent().getExtras();
        if (notif == null || notif.getString("html") == null || notif.getString("pos") == null
                || notif.getString("pos").length() == 0) {
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = notif.containsKey("xdp") ? dpToPx(notif.getInt("xdp"), metrics)
                : metrics.widthPixels * notif.getInt("xp") / 100;
        int height = notif.containsKey("ydp") ? dpToPx(notif.getInt("ydp"), metrics)
                : metrics.heightPixels * notif.getInt("yp") / 100;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(notif.getBoolean("dk") ? 0xA0000000 : Color.TRANSPARENT);

        FrameLayout box = new FrameLayout(this);
        root.addView(box, new FrameLayout.LayoutParams(width, height,
                gravityFor(notif.getString("pos").charAt(0))));

        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, notif.getString("html"), "text/html", "utf-8", null);
        box.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (notif.getBoolean("sc")) {
            Button close = new Button(this);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            box.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        setContentView(root);
    }

    private static int dpToPx(int dp, DisplayMetrics metrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    private static int gravityFor(char pos) {
        switch (pos) {
        case 'b':
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        case 't':
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        case 'l':
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        case 'r':
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        default:
            return Gravity.CENTER;
        }
    }
}
