/*
 * Binds an already inflated download_fragment view: bind finds the button, the three texts and the
 * progress bar by id and fails at once if any is missing, so the fragment can use the fields
 * without null checks.
 */
package com.ralnetix.launcher.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetix.launcher.R;

/** View binding of download_fragment, written by hand. */
public final class DownloadFragmentBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final Button download;
    public final TextView statusText;
    public final TextView detailText;
    public final TextView percentText;
    public final ProgressBar progressBar;

    private DownloadFragmentBinding(LinearLayout rootView, Button download, TextView statusText, TextView detailText,
                                    TextView percentText, ProgressBar progressBar) {
        this.rootView = rootView;
        this.download = download;
        this.statusText = statusText;
        this.detailText = detailText;
        this.percentText = percentText;
        this.progressBar = progressBar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DownloadFragmentBinding bind(View view) {
        // The root is cast straight to LinearLayout, so a layout with any other root type throws
        // ClassCastException here.
        return new DownloadFragmentBinding((LinearLayout) view, required(view, R.id.download), required(view, R.id.status_text),
                required(view, R.id.detail_text), required(view, R.id.percent_text), required(view, R.id.progress_bar));
    }

    /**
     * Generic over the expected view type; the cast happens at the call site, so an id pointing to
     * a view of another type throws ClassCastException there instead of returning null.
     */
    static <T extends View> T required(View view, int id) {
        T found = ViewBindings.findChildViewById(view, id);
        if (found == null) {
            // getResourceName gives the full name of the missing id, so the crash message shows
            // which view is absent from the layout.
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        return found;
    }
}
