/*
 * onClick casts target to the class that matches type, so the two constructor arguments must
 * agree. The fragment branch also needs the fragment's binding to be set.
 */
package app.servers;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.ralnetix.launcher.servers.ServersFragment;
import com.jalnozo.devtech.InputManager;

import com.ralnetix.launcher.databinding.ServersBinding;

import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves three roles picked by type. 0 dismisses the update panel of a
 * ServersFragment, 1 toggles password visibility on a TextInputLayout, and any other type forwards to
 * InputManager.
 */
public final class MultiClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; 0 and 1 are the only values with their own branch.
     */
    public final int type;
    public final Object target;

    public MultiClickListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        PasswordTransformationMethod passwordTransformationMethod = null;
        switch (i) {
            case 0:
                ServersFragment fragment = (ServersFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // isUpdateReady is cleared along with hiding the panel, so the fragment's update
                // flag stays false after the user dismisses it.
                fragment.isUpdateReady = false;
                ServersBinding binding = fragment.binding;
                if (binding != null) {
                    binding.updateLayout.setVisibility(8);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 1:
                TextInputLayout delegate = (TextInputLayout) this.target;
                TextView textView = delegate.getEditText();
                if (textView != null) {
                    // The cursor position is read before the transformation changes and put back
                    // afterwards, so toggling keeps the cursor in place; a negative value is not
                    // restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = delegate.getEditText();
                    // Toggle between hidden (password) and visible text
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        // A masked field gets null, which shows plain text, and any other state
                        // gets the password method.
                        passwordTransformationMethod = PasswordTransformationMethod.getInstance();
                    }
                    delegate.getEditText().setTransformationMethod(passwordTransformationMethod);
                    if (selectionEnd >= 0) {
                        delegate.getEditText().setSelection(selectionEnd);
                    }
                    // Refreshes the end icon so its drawable state follows the new visibility.
                    delegate.refreshEndIconDrawableState();
                    return;
                }
                // With no EditText there is nothing to toggle, so the click is ignored.
                return;
            default:
                InputManager.handleClick((InputManager) this.target, view);
                return;
        }
    }
}
