/*
 * Stand-in for Material's AppBarLayout (Material is not a dependency of this module).
 * SmartRefreshLayout's DesignUtil names AppBarLayout.OnOffsetChangedListener; the JVM's verifier,
 * unlike ART, must load that type when the refresh layout attaches. No app bar exists here.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    /**
     * Keeps nothing here; Material's AppBarLayout calls added listeners on offset changes.
     */
    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
