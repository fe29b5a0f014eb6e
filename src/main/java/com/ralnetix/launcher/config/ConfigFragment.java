/*
 * Runs the config loading screen. onViewCreated binds the logo, text and progress bar and tints
 * the progress bar's indeterminate drawable. It then subscribes four observers to the view model's
 * LiveData and starts a check of the config list. The check runs on the IO dispatcher in the view
 * model's scope, and its coroutine depends on whether MainActivity.app's listText is empty.
 * onDestroyView removes the same four observers. The view model is created lazily through the
 * getter classes, with this fragment as its store owner.
 */
package com.ralnetix.launcher.config;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import androidx.core.graphics.BlendModeCompat;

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
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelKt;
import androidx.viewbinding.ViewBindings;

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
import com.ralnetix.launcher.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import util.Logger;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ConfigFragment extends Fragment {
  public static final int DEFAULT_FLAG;

  public final DownloadObserver firstObserver;
  
  public final LoadStateObserver secondObserver;
  
  public final app.config.ConfigObserver thirdObserver;
  
  public final DownloadStatusObserver fourthObserver;
  
  public ConfigBinding binding;
  
  /**
   * The delegate builds ConfigViewModel on the first getValue, which getViewModel triggers. The
   * view model is kept in this fragment's ViewModelStore.
   */
  public final ViewModelLazy viewModel$delegate;
  
  public final ConfigViewModel getViewModel() {
    return (ConfigViewModel)this.viewModel$delegate.getValue();
  }
  
  @Override
  public final void onDestroyView() {
    // These are the observer instances onViewCreated passed, which is why they are final fields and
    // not made per call.
    super.onDestroyView();
    getViewModel().isFinishLoad.removeObserver(this.firstObserver);
    getViewModel().isErrorLoad.removeObserver(this.secondObserver);
    getViewModel().download.removeObserver(this.thirdObserver);
    getViewModel().notification.removeObserver(this.fourthObserver);
  }
  
  @Override
  public final void onViewCreated(View paramView, android.os.Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(paramView, "view");
    // i tracks the id being looked up, so a failed lookup reports the first missing view.
    int i = R.id.logo;
    ImageView imageView = ViewBindings.findChildViewById(paramView, R.id.logo);
    if (imageView != null) {
      i = R.id.config_text;
      TextView textView = ViewBindings.findChildViewById(paramView, R.id.config_text);
      if (textView != null) {
        i = R.id.config_progress;
        ProgressBar progressBar = ViewBindings.findChildViewById(paramView, R.id.config_progress);
        if (progressBar != null) {
          this.binding = new ConfigBinding((ConstraintLayout)paramView, imageView, textView, progressBar);
          int color = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.config_progress);
          if (this.binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
          }
          Drawable indeterminateDrawable = ((ProgressBar)((ConfigBinding)this.binding).progressBar).getIndeterminateDrawable();
          BlendModeCompat blendModeCompat = BlendModeCompat.SRC_IN;
          // Tint the progress indicator with a source-in color filter
          ColorFilter filter;
          // The compat mode is mapped to the platform BlendMode by its enum name on API 29 and up,
          // and to PorterDuff.Mode.SRC_IN below that. A null filter would clear any tint.
          if (Build.VERSION.SDK_INT >= 29) {
            Object blendMode = android.graphics.BlendMode.valueOf(blendModeCompat.name());
            if (blendMode != null) {
              filter = new android.graphics.BlendModeColorFilter(color, (android.graphics.BlendMode) blendMode);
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
          // LiveData rejects one observer instance bound to two different owners. The removals in
          // onDestroyView let these final instances be observed again when the view is recreated
          // with a new view lifecycle owner.
          getViewModel().isFinishLoad.observe(getViewLifecycleOwner(), this.firstObserver);
          getViewModel().isErrorLoad.observe(getViewLifecycleOwner(), this.secondObserver);
          getViewModel().download.observe(getViewLifecycleOwner(), this.thirdObserver);
          getViewModel().notification.observe(getViewLifecycleOwner(), this.fourthObserver);
          ConfigViewModel viewModel = getViewModel();
          Logger.log("ConfigViewModel | checkList start");
          // A null MainActivity.app is reported as load error 1 on isErrorLoad, and no coroutine
          // is started.
          ConfigList configList = MainActivity.app;
          if (configList != null) {
            CoroutineScope scope;
            kotlinx.coroutines.CoroutineDispatcher dispatcher;
            Function2 block;
            // Empty listText picks CheckListFirstCoroutine and any other text picks
            // CheckListSecondCoroutine. Both run in viewModelScope, so they are cancelled when the
            // view model is cleared, not when this view is destroyed.
            if (configList.listText.length() == 0) {
              scope = ViewModelKt.getViewModelScope(viewModel);
              dispatcher = Dispatchers.getIO();
              block = new CheckListFirstCoroutine(viewModel, null);
            } else {
              scope = ViewModelKt.getViewModelScope(viewModel);
              dispatcher = Dispatchers.getIO();
              block = new CheckListSecondCoroutine(viewModel, null);
            }
            // launch returns at once, so the "checkList end" log marks the start of the work, not
            // its completion.
            BuildersKt.launch(scope, dispatcher, CoroutineStart.DEFAULT, block);
          } else {
            viewModel.isErrorLoad.setValue(1);
          }
          Logger.log("ConfigViewModel | checkList end");
          return;
        }
      }
    }
    // This is reached only when a lookup above fails; the message carries the resource name of the
    // id in i.
    String str = "Missing required view with ID: ".concat(paramView.getResources().getResourceName(i));
    throw new NullPointerException(str);
  }
  
  public ConfigFragment() {
    super(R.layout.fragment_config);
    FragmentGetter fragmentGetter = new FragmentGetter(this);
    Lazy ownerLazy = LazyKt.lazy(new ViewModelStoreOwnerGetter(fragmentGetter));
    // The owner lazy resolves to this fragment through FragmentGetter. The store and creation
    // extras come from that owner. The factory comes from the owner, or from this fragment's
    // default factory when the owner has none.
    this.viewModel$delegate = (ViewModelLazy) FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ConfigViewModel.class), new ViewModelStoreGetter(ownerLazy), new CreationExtrasGetter(ownerLazy), new ViewModelFactoryGetter(this, ownerLazy));
    this.firstObserver = new DownloadObserver(2, this);
    this.secondObserver = new LoadStateObserver(2, this);
    this.thirdObserver = new app.config.ConfigObserver(DEFAULT_FLAG, this);
    this.fourthObserver = new DownloadStatusObserver(2, this);
  }
  
  static {
    DEFAULT_FLAG = 0;
  }
}
