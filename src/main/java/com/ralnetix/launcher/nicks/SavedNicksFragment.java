/*
 * Lists saved nicks. The constructor wires a NicksViewModel lazy through one memoized owner that
 * the store, extras and factory providers all read, so the view model is created on the first
 * getViewModel call. onViewCreated binds the views and initializes the view model. It then either
 * attaches the view model's adapter and copies the saved nicks into it, or shows the empty
 * message.
 */
package com.ralnetix.launcher.nicks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.solver.ConfigBinding;

import app.nicks.NickRemoveListener;
import app.nicks.NicksSavedListener;

import app.nicklist.NickEntry;
import app.nicklist.NickAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;

import navigation.BackClickListener;

import com.ralnetix.launcher.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SavedNicksFragment extends Fragment {
    public ConfigBinding binding;

    public final ViewModelLazy viewModel;

    public SavedNicksFragment() {
        super(R.layout.fragment_saved_nicks);
        FragmentProvider fragmentProvider = new FragmentProvider(this);
        // LazyKt.lazy memoizes the owner, so the fragment is resolved once and all three providers
        // below share it.
        Lazy lazyOwner = LazyKt.lazy(new ViewModelStoreOwnerProvider(fragmentProvider));
        viewModel = (ViewModelLazy) FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(NicksViewModel.class), new ViewModelStoreProvider(lazyOwner), new CreationExtrasProvider(lazyOwner), new FactoryProvider(this, lazyOwner));
    }

    public final NicksViewModel getViewModel() {
        // The first call creates the view model through the providers; later calls return the same
        // instance.
        return (NicksViewModel) viewModel.getValue();
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        // id tracks the lookup in progress so the exception at the end names the missing view.
        int id = R.id.back_button;
        ImageButton backButton = ViewBindings.findChildViewById(view, R.id.back_button);
        if (backButton != null) {
            id = R.id.nicks_list;
            RecyclerView recycler = ViewBindings.findChildViewById(view, R.id.nicks_list);
            if (recycler != null) {
                id = R.id.nicks_empty_text;
                TextView emptyText = ViewBindings.findChildViewById(view, R.id.nicks_empty_text);
                if (emptyText != null) {
                    this.binding = new ConfigBinding((ConstraintLayout) view, backButton, recycler, emptyText);
                    backButton.setOnClickListener(new BackClickListener(1, this));
                    // init runs before nickCopy is read, and again each time the view is
                    // recreated.
                    getViewModel().init();

                    if(!getViewModel().nickCopy.isEmpty()) {
                        // The adapter belongs to the view model; checkNotNull throws if it is
                        // still null, and both listeners are replaced with ones bound to this
                        // fragment.
                        NickAdapter helper = this.getViewModel().helper;
                        Intrinsics.checkNotNull(helper);
                        helper.savedListener = new NicksSavedListener(this);
                        helper.removeListener = new NickRemoveListener(helper, this);

                        RecyclerView list = (RecyclerView) this.binding.recycler;
                        list.setLayoutManager(new LinearLayoutManager(getContext()));
                        ((RecyclerView) this.binding.recycler).setAdapter(helper);

                        // fill layout with saved nicks
                        for(String nick : this.getViewModel().nickCopy) {
                            NickEntry item = new NickEntry(nick);

                            // Entries whose name is already in the adapter are skipped, so
                            // repeated nicks appear once; for example, nickCopy [a, b, a] on an
                            // empty adapter yields items a, b with inserts at positions 0 and 1.
                            boolean mContains = false;
                            for(NickEntry listItem : helper.items) {
                                if(Intrinsics.areEqual(listItem.name, item.name)) {
                                    mContains = true;
                                    break;
                                }
                            }
                            if(mContains) {
                                continue;
                            }

                            helper.items.add(item);
                            // The new item is last, so its position is size minus one.
                            int itemCount = helper.items.size() - 1;
                            helper.notifyItemInserted(itemCount);
                        }
                    } else {
                        ((TextView) this.binding.emptyText).setVisibility(View.VISIBLE);
                        ((RecyclerView) this.binding.recycler).setVisibility(View.INVISIBLE);
                    }
                    return;
                }
            }
        }
        // Reached only when one of the three required views is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
