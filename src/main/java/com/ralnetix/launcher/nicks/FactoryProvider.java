/*
 * Supplies the view model factory. It prefers the lazily resolved owner's default factory and
 * falls back to the fragment's own default factory when the owner provides none.
 */
package com.ralnetix.launcher.nicks;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FactoryProvider extends Lambda implements Function0 {
    public final Lazy lazyOwner;

    public final Fragment fragment;

    public FactoryProvider(Fragment fragment, Lazy lazyOwner) {
        super(0);
        this.fragment = fragment;
        this.lazyOwner = lazyOwner;
    }

    @Override
    public final Object invoke() {
        ViewModelProvider.Factory factory;
        ViewModelStoreOwner owner = (ViewModelStoreOwner) lazyOwner.getValue();
        HasDefaultViewModelProviderFactory has = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        // A null here covers both an owner that does not implement
        // HasDefaultViewModelProviderFactory and one whose factory is null.
        factory = has != null ? has.getDefaultViewModelProviderFactory() : null;
        if(factory == null) {
            factory = fragment.getDefaultViewModelProviderFactory();
            // Throws if the fragment's factory is also null, so invoke never returns null.
            Intrinsics.checkNotNullExpressionValue(factory, "defaultViewModelProviderFactory");
        }
        return factory;
    }
}
