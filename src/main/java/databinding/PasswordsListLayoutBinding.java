/*
 * Holds the passwords screen's four views, filled by the fragment: the add button, the empty-list
 * text, the list and the save switch. PasswordsClickListener and PasswordItemHandler switch the
 * empty text and the list between shown and hidden as the list fills or empties.
 */
package databinding;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/** The views of passwords_list_layout that AccountPasswordsFragment binds by hand. */
public final class PasswordsListLayoutBinding {
    public final ImageButton addAccountPassword;
    public final TextView savePasswordTextView;
    public final RecyclerView accountPasswordsRecyclerView;
    public final SwitchMaterial switchMaterialPasswords;

    public PasswordsListLayoutBinding(ImageButton addAccountPassword, TextView savePasswordTextView,
                                      RecyclerView accountPasswordsRecyclerView, SwitchMaterial switchMaterialPasswords) {
        this.addAccountPassword = addAccountPassword;
        this.savePasswordTextView = savePasswordTextView;
        this.accountPasswordsRecyclerView = accountPasswordsRecyclerView;
        this.switchMaterialPasswords = switchMaterialPasswords;
    }
}
