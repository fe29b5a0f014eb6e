/*
 * Clears focus from the text field when the Done action (6) or the Enter key (66) arrives.
 */
package app.servers;

import android.view.KeyEvent;
import android.widget.TextView;

import com.ralnetix.launcher.servers.ServersFragment;

public final class EditorDoneListener implements TextView.OnEditorActionListener {
    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66)) {
            textView.clearFocus();
            // Both paths return false, so the event is never consumed and the default handling
            // still runs.
            return false;
        }
        return false;
    }
}
