/*
 * Copies each new notification text into the config_text view of the fragment's layout.
 */
package app.download;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.ralnetix.launcher.R;

/**
 * Config screen: shows the view model's notification text under the progress.
 */
public final class DownloadStatusObserver implements Observer<String> {

    public final int type;
    public final Fragment fragment;

    public DownloadStatusObserver(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(String text) {
        // The view is looked up again on every change, and requireView throws when the fragment
        // has no view at that moment.
        TextView textView = fragment.requireView().findViewById(R.id.config_text);
        textView.setText(text);
    }
}
