/*
 * Pops the back stack of the fragment's nav controller, returning to the previous destination
 * whatever the type.
 */
package navigation;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

/**
 * A screen's back button: closes the screen (type 0 crash log, 1 saved nicks).
 */
public final class BackClickListener implements View.OnClickListener {

    public final int type;
    public final Fragment fragment;

    public BackClickListener(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // popBackStack returns false and changes nothing when there is no entry to pop.
        NavHostFragment.findNavController(fragment).popBackStack();
    }
}
