/*
 * Wraps the inflated activity_main root as a ViewBinding; the constructor is private, so inflate
 * is the only way to build one.
 */
package com.ralnetix.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.ralnetix.launcher.R;

/** View binding of activity_main (the navigation host), written by hand. */
public final class ActivityMainBinding implements ViewBinding {
    private final View rootView;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's own layout_* attributes are not applied when it is
        // inflated.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
