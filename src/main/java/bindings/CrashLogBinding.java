/*
 * Holds the crash log screen's root, back button, editable log text and action button; the
 * fragment looks them up and passes them in, and CrashLogLoader writes the log into logText.
 */
package bindings;

import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of the crash log layout that CrashLogFragment binds by hand. */
public final class CrashLogBinding {
    public final ConstraintLayout root;
    public final ImageButton backButton;
    public final EditText logText;
    public final ImageButton actionButton;

    public CrashLogBinding(ConstraintLayout root, ImageButton backButton, EditText logText, ImageButton actionButton) {
        this.root = root;
        this.backButton = backButton;
        this.logText = logText;
        this.actionButton = actionButton;
    }
}
