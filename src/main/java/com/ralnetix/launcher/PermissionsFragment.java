/*
 * Holds the user on a permissions screen until Logger.hasPermissions reports the permissions as
 * held, then navigates to the config destination. onViewCreated builds the binding and runs the
 * first check; onResume repeats it. When permissions are missing, the permissions text is shown;
 * showPermissionRationale also shows the button with the rationale text. The constructor registers
 * two activity-result callbacks, one for a started activity and one for a multiple-permission
 * request. resumedFromSettings makes the next resume show the denial text again if permissions are
 * still missing.
 */
package com.ralnetix.launcher;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import callbacks.PermissionRequestCallback;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBindings;

import listeners.ClickListener;
import listeners.ResultListener;

import permissions.PermissionsBinding;

import util.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionsFragment extends Fragment {
  /**
   * Its value is 0, which is View.VISIBLE, and it is used to show the button and the text.
   */
  public static final int DEFAULT_FLAG;

  /**
   * When true, the next onResume shows the denial text again instead of staying quiet.
   */
  public boolean resumedFromSettings;
  
  public final ActivityResultLauncher permissionRequestLauncher;
  
  /**
   * This is set only in onViewCreated, once all three views are found. Every read checks it and
   * throws an uninitialized-property exception while it is still null.
   */
  public PermissionsBinding binding;
  
  public final void initConfigFragment() {
    Logger.log("PermissionsFragment | initConfigFragment start");
    NavHostFragment.findNavController(this).navigate(R.id.action_permissions_to_config);
  }
  
  /**
   * Unlike the denial path in onViewCreated and onResume, this path also makes the button visible.
   */
  public final void showPermissionRationale() {
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      throw null;
    }
    ((PermissionsBinding)binding).button.setVisibility(DEFAULT_FLAG);
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      throw null;
    }
    ((PermissionsBinding)binding).text.setText((CharSequence)getString(R.string.permissions_rationale));
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      throw null;
    }
    ((PermissionsBinding)binding).text.setVisibility(DEFAULT_FLAG);
  }
  
  @Override
  public final void onViewCreated(View paramView, android.os.Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(paramView, "view");
    // i holds the id currently being looked up, so the exception below names the first missing
    // view. The logo is only checked for presence and is not kept in the binding.
    int i = R.id.logo;
    if (ViewBindings.findChildViewById(paramView, R.id.logo) != null) {
      i = R.id.permissions_button;
      Button button = ViewBindings.findChildViewById(paramView, R.id.permissions_button);
      if (button != null) {
        i = R.id.permissions_text;
        TextView textView = ViewBindings.findChildViewById(paramView, R.id.permissions_text);
        if (textView != null) {
          ConstraintLayout layout = (ConstraintLayout) paramView;
          this.binding = new PermissionsBinding(button, textView);
          button.setOnClickListener(new ClickListener(0, this));
          Context context1 = getContext();
          // A null context, as when the fragment is not attached, counts as not granted, and the
          // permissions text is shown.
          if (context1 != null && Logger.hasPermissions(context1)) {
            Logger.log("PermissionsFragment | checkPermission start");
            initConfigFragment();
          } else {
            if (binding == null) {
              Intrinsics.throwUninitializedPropertyAccessException("binding");
              throw null;
            }
            ((PermissionsBinding)binding).text.setText((CharSequence)getString(R.string.permissions_text));
            if (binding == null) {
              Intrinsics.throwUninitializedPropertyAccessException("binding");
              throw null;
            }
            ((PermissionsBinding)binding).text.setVisibility(DEFAULT_FLAG);
          }
          return;
        }
      }
    }
    // This is reached only when one of the three lookups fails. getResourceName turns the id in i
    // into its resource name for the message.
    String str = "Missing required view with ID: ".concat(paramView.getResources().getResourceName(i));
    throw new NullPointerException(str);
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    // The flag is cleared before the check, so only the first resume after it is set shows the
    // text again. Ordinary resumes navigate if permissions are now held and otherwise leave the
    // screen unchanged.
    if (this.resumedFromSettings) {
      this.resumedFromSettings = false;
      Context context = getContext();
      if (context != null && Logger.hasPermissions(context)) {
        Logger.log("PermissionsFragment | checkPermission start");
        initConfigFragment();
      } else {
        if (this.binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          throw null;
        }
        ((PermissionsBinding)this.binding).text.setText((CharSequence)getString(R.string.permissions_text));
        if (this.binding == null) {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          throw null;
        }
        ((PermissionsBinding)this.binding).text.setVisibility(DEFAULT_FLAG);
      }
    } else {
      Context context = getContext();
      if (context != null && Logger.hasPermissions(context)) {
        Logger.log("PermissionsFragment | checkPermission start");
        initConfigFragment();
      }
    }
  }
  
  public PermissionsFragment() {
    super(R.layout.fragment_permissions);
    // The Activity Result API requires both registrations to happen before the fragment reaches
    // the created state, which is why they are made in the constructor.
    registerForActivityResult(new StartActivityForResult(), new ResultListener(this));
    RequestMultiplePermissions contract = new RequestMultiplePermissions();
    this.permissionRequestLauncher = registerForActivityResult(contract, new PermissionRequestCallback(this));
  }
  
  static {
    DEFAULT_FLAG = 0;
  }
}
