/*
 * Holds the permissions screen's button and text, which PermissionsFragment passes in instead of
 * this class looking them up.
 */
package permissions;

import android.widget.Button;
import android.widget.TextView;

/** The views of the permissions layout that PermissionsFragment binds by hand. */
public final class PermissionsBinding {
    public final Button button;
    public final TextView text;

    public PermissionsBinding(Button button, TextView text) {
        this.button = button;
        this.text = text;
    }
}
