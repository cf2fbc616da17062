// Stand-in for the UltimateBar status-bar library (not served): immersionBar() makes the status
// bar transparent with light or dark icons and lets the content draw under it.
package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UltimateBar {
    private final Activity activity;
    private final boolean statusDark;

    private UltimateBar(Activity activity, boolean statusDark) {
        this.activity = activity;
        this.statusDark = statusDark;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void immersionBar() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (statusDark) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static class Builder {
        private final Activity activity;
        private boolean statusDark;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Dark icons for a light status bar; false keeps them light. */
        public Builder statusDark(boolean dark) {
            statusDark = dark;
            return this;
        }

        public UltimateBar create() {
            return new UltimateBar(activity, statusDark);
        }
    }
}
