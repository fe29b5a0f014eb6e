/*
 * Shares the file at path through a chooser: the file becomes a FileProvider content URI attached
 * as the stream extra, with read access for the app the user picks.
 */
package crashlog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * The crash log screen's action button (type 0): shares the crash log file through the chooser, as
 * the nick-field commands share the other logs. Nothing happens while there is no file.
 */
public final class CrashLogActionListener implements View.OnClickListener {

    public final String path;
    public final int type;
    public final Fragment fragment;

    public CrashLogActionListener(String path, int type, Fragment fragment) {
        this.path = path;
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(path);
        // The file is checked at click time, so the button starts working as soon as the file
        // appears.
        if (!file.exists()) {
            return;
        }
        // The authority must match a provider declared in the manifest, and the file must lie
        // under one of its configured paths, or this throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(fragment.requireContext(), "com.ralnetix.launcher.provider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // setFlags replaces any existing flags; the read grant alone lets the receiving app open
        // the URI.
        send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send.setType("application/txt");
        fragment.startActivity(Intent.createChooser(send, "Отправить крашлог"));
    }
}
