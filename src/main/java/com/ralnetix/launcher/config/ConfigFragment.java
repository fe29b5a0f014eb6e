package com.ralnetix.launcher.config;

import H1.CoroutineScope;
import H1.Dispatchers;

import I.BlendModeCompat;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.V_2;
import androidx.fragment.app.n_2;
import androidx.lifecycle.O_2;

import app.config.CheckListFirstCoroutine;
import app.config.CheckListSecondCoroutine;
import app.config.ConfigList;
import app.config.ConfigObserver;
import app.config.ConfigViewModel;
import app.download.DownloadObserver;
import app.download.DownloadStatusObserver;
import app.servers.LoadStateObserver;
import app.solver.ConfigBinding;

import com.ralnetix.launcher.MainActivity;

import o1.Lazy;
import o1.h_2;

import util.KotlinStdlib;
import util.Logger;

import y1.Function2;

import z1.Intrinsics;
import z1.s_2;

/**
 * Shows a tinted progress indicator while the config list is checked, and follows four view-model
 * streams with observers created once in the constructor.
 */
public final class ConfigFragment extends androidx.fragment.app.n_2 {
  public static final int DEFAULT_FLAG;

  public final DownloadObserver firstObserver;
  
  public final LoadStateObserver secondObserver;
  
  public final app.config.ConfigObserver thirdObserver;
  
  public final DownloadStatusObserver fourthObserver;
  
  public ConfigBinding binding;
  
  public final O_2 viewModel$delegate;
  
  public final ConfigViewModel getViewModel() {
    return (ConfigViewModel)this.viewModel$delegate.getValue();
  }
  
  @Override
  public final void s() {
    // These are the same observer instances passed in B, which is why they are final fields and
    // not made per call.
    D = true;
    getViewModel().isFinishLoad.h(this.firstObserver);
    getViewModel().isErrorLoad.h(this.secondObserver);
    getViewModel().download.h(this.thirdObserver);
    getViewModel().notification.h(this.fourthObserver);
  }
  
  @Override
  public final void B(View paramView) {
    Intrinsics.f(paramView, "view");
    // i holds the ID being looked up, so the error below names the first missing view.
    int i = 2131296509;
    ImageView imageView = (ImageView) KotlinStdlib.findChildViewById(paramView, 2131296509);
    if (imageView != null) {
      i = 2131296573;
      TextView textView = (TextView) KotlinStdlib.findChildViewById(paramView, 2131296573);
      if (textView != null) {
        i = 2131296676;
        ProgressBar progressBar = (ProgressBar) KotlinStdlib.findChildViewById(paramView, 2131296676);
        if (progressBar != null) {
          this.binding = new ConfigBinding((ConstraintLayout)paramView, imageView, textView, progressBar);
          int color = G.a_2.b(H(), 2131034208);
          if (this.binding == null) {
            Intrinsics.j("binding");
            throw null;
          }
          Drawable indeterminateDrawable = ((ProgressBar)((ConfigBinding)this.binding).progressBar).getIndeterminateDrawable();
          BlendModeCompat blendModeCompat = BlendModeCompat.SRC_IN;
          // Tint the progress indicator with a source-in color filter
          ColorFilter filter;
          // API 29 and later take the blend-mode path; older versions use a PorterDuff SRC_IN
          // filter with the same color. A null filter leaves the drawable untinted.
          if (Build.VERSION.SDK_INT >= 29) {
            Object blendMode = I.c_2.a(blendModeCompat);
            if (blendMode != null) {
              filter = I.a_2.a(color, blendMode);
            } else {
              filter = null;
            }
          } else {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            if (mode != null) {
              filter = new PorterDuffColorFilter(color, mode);
            } else {
              filter = null;
            }
          }
          indeterminateDrawable.setColorFilter(filter);
          getViewModel().isFinishLoad.e(h(), this.firstObserver);
          getViewModel().isErrorLoad.e(h(), this.secondObserver);
          getViewModel().download.e(h(), this.thirdObserver);
          getViewModel().notification.e(h(), this.fourthObserver);
          ConfigViewModel viewModel = getViewModel();
          Logger.log("ConfigViewModel | checkList start");
          // The list is read from a static field. When it is null, no work is launched and only
          // the error stream gets a value.
          ConfigList configList = MainActivity.configList;
          if (configList != null) {
            CoroutineScope scope;
            O1.b_2 dispatcher;
            Function2 block;
            // Empty data selects the first coroutine and anything else the second. Both run in the
            // view model's scope, so they are cancelled when the view model is cleared.
            if (configList.data.length() == 0) {
              scope = KotlinStdlib.getViewModelScope(viewModel);
              dispatcher = Dispatchers.b;
              block = new CheckListFirstCoroutine(viewModel, null);
            } else {
              scope = KotlinStdlib.getViewModelScope(viewModel);
              dispatcher = Dispatchers.b;
              block = new CheckListSecondCoroutine(viewModel, null);
            }
            KotlinStdlib.launch(scope, dispatcher, block, 2);
          } else {
            viewModel.isErrorLoad.j(1);
          }
          Logger.log("ConfigViewModel | checkList end");
          return;
        }
      }
    }
    String str = "Missing required view with ID: ".concat(paramView.getResources().getResourceName(i));
    throw new NullPointerException(str);
  }
  
  public ConfigFragment() {
    super(2131492912);
    FragmentGetter fragmentGetter = new FragmentGetter(this);
    Lazy ownerLazy = h_2.a(new ViewModelStoreOwnerGetter(fragmentGetter));
    // The owner lazy is shared by all three suppliers, so the owner resolves once. FragmentGetter
    // returns this fragment, so the view model is scoped to it.
    this.viewModel$delegate = V_2.a(this, s_2.a(ConfigViewModel.class), new ViewModelStoreGetter(ownerLazy), new CreationExtrasGetter(ownerLazy), new ViewModelFactoryGetter(this, ownerLazy));
    this.firstObserver = new DownloadObserver(2, this);
    this.secondObserver = new LoadStateObserver(2, this);
    this.thirdObserver = new app.config.ConfigObserver(DEFAULT_FLAG, this);
    this.fourthObserver = new DownloadStatusObserver(2, this);
  }
  
  static {
    DEFAULT_FLAG = 0;
  }
}
