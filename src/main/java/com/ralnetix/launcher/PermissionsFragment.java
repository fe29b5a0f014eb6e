package com.ralnetix.launcher;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.m_2;
import androidx.fragment.app.n_2;

import callbacks.PermissionRequestCallback;

import e.c_2;
import e.d_2;

import listeners.ClickListener;
import listeners.ResultListener;

import permissions.PermissionsBinding;

import util.KotlinStdlib;
import util.Logger;

import z1.Intrinsics;

public final class PermissionsFragment extends n_2 {
  /**
   * 0 equals View.VISIBLE, so setVisibility(DEFAULT_FLAG) shows the view.
   */
  public static final int DEFAULT_FLAG;

  /**
   * When true, the next x call shows the denial text again instead of staying quiet.
   */
  public boolean resumedFromSettings;
  
  public final m_2 permissionRequestLauncher;
  
  public PermissionsBinding binding;
  
  public final void initConfigFragment() {
    Logger.log("PermissionsFragment | initConfigFragment start");
    KotlinStdlib.findNavController(this).l(2131296482);
  }
  
  public final void showPermissionRationale() {
    if (binding == null) {
      Intrinsics.j("binding");
      throw null;
    }
    ((PermissionsBinding)binding).button.setVisibility(DEFAULT_FLAG);
    if (binding == null) {
      Intrinsics.j("binding");
      throw null;
    }
    ((PermissionsBinding)binding).text.setText((CharSequence)g(2131820550));
    if (binding == null) {
      Intrinsics.j("binding");
      throw null;
    }
    ((PermissionsBinding)binding).text.setVisibility(DEFAULT_FLAG);
  }
  
  @Override
  public final void B(View paramView) {
    Intrinsics.f(paramView, "view");
    // i holds the ID being looked up, so the error below names the first missing view.
    int i = 2131296509;
    if ((ImageView) KotlinStdlib.findChildViewById(paramView, 2131296509) != null) {
      i = 2131296668;
      Button button = (Button) KotlinStdlib.findChildViewById(paramView, 2131296668);
      if (button != null) {
        i = 2131296669;
        TextView textView = (TextView) KotlinStdlib.findChildViewById(paramView, 2131296669);
        if (textView != null) {
          ConstraintLayout layout = (ConstraintLayout) paramView;
          this.binding = new PermissionsBinding(button, textView);
          // The click handler is set before the permission check, so the button works in both
          // branches.
          button.setOnClickListener(new ClickListener(0, this));
          Context context1 = d();
          // A null context counts as not granted and shows the explanation text.
          if (context1 != null && Logger.hasPermissions(context1)) {
            Logger.log("PermissionsFragment | checkPermission start");
            initConfigFragment();
          } else {
            if (binding == null) {
              Intrinsics.j("binding");
              throw null;
            }
            ((PermissionsBinding)binding).text.setText((CharSequence)g(2131820548));
            if (binding == null) {
              Intrinsics.j("binding");
              throw null;
            }
            ((PermissionsBinding)binding).text.setVisibility(DEFAULT_FLAG);
          }
          return;
        }
      }
    }
    String str = "Missing required view with ID: ".concat(paramView.getResources().getResourceName(i));
    throw new NullPointerException(str);
  }
  
  @Override
  public final void x() {
    D = true;
    if (this.resumedFromSettings) {
      // Cleared first, so only the first resume after it was set takes this branch.
      this.resumedFromSettings = false;
      Context context = d();
      if (context != null && Logger.hasPermissions(context)) {
        Logger.log("PermissionsFragment | checkPermission start");
        initConfigFragment();
      } else {
        if (this.binding == null) {
          Intrinsics.j("binding");
          throw null;
        }
        ((PermissionsBinding)this.binding).text.setText((CharSequence)g(2131820548));
        if (this.binding == null) {
          Intrinsics.j("binding");
          throw null;
        }
        ((PermissionsBinding)this.binding).text.setVisibility(DEFAULT_FLAG);
      }
    } else {
      // On an ordinary resume a denial changes nothing on screen; only a grant moves on.
      Context context = d();
      if (context != null && Logger.hasPermissions(context)) {
        Logger.log("PermissionsFragment | checkPermission start");
        initConfigFragment();
      }
    }
  }
  
  /**
   * The first registration's result is not stored; only the permission launcher is kept.
   */
  public PermissionsFragment() {
    super(2131492915);
    F(new c_2(), new ResultListener(this));
    d_2 contract = new d_2();
    this.permissionRequestLauncher = (m_2) F(contract, new PermissionRequestCallback(this));
  }
  
  static {
    DEFAULT_FLAG = 0;
  }
}
