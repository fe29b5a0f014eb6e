package com.ralnetix.launcher.config;

import androidx.fragment.app.n_2;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import o1.Lazy;

import y1.Function0;

import z1.Intrinsics;
import z1.Lambda;

/**
 * Prefers the owner's default factory and falls back to this fragment's default factory when the
 * owner provides none.
 */
public final class ViewModelFactoryGetter extends Lambda implements Function0 {
    public final n_2 $this_viewModels;
    public final Lazy $owner$delegate;

    public ViewModelFactoryGetter(n_2 fragment, Lazy ownerDelegate) {
        super(0);
        this.$this_viewModels = fragment;
        this.$owner$delegate = ownerDelegate;
    }

    @Override
    public final Object b() {
        ViewModelStoreOwner owner = (ViewModelStoreOwner) this.$owner$delegate.getValue();
        HasDefaultViewModelProviderFactory factoryOwner = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        ViewModelProvider.Factory defaultViewModelProviderFactory = factoryOwner != null ? factoryOwner.getDefaultViewModelProviderFactory() : null;
        // Null covers both an owner without a default factory and one whose factory is null.
        if (defaultViewModelProviderFactory == null) {
            defaultViewModelProviderFactory = this.$this_viewModels.getDefaultViewModelProviderFactory();
            Intrinsics.e(defaultViewModelProviderFactory, "defaultViewModelProviderFactory");
        }
        return defaultViewModelProviderFactory;
    }
}
