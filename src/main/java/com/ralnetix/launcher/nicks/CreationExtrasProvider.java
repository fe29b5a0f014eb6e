/*
 * Supplies CreationExtras for a lazily created view model. It resolves the shared owner and uses
 * that owner's default extras when it offers them, falling back to the empty extras otherwise.
 */
package com.ralnetix.launcher.nicks;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements Function0 {
    public final Lazy lazyOwner;

    public CreationExtrasProvider(Lazy lazyOwner) {
        // Arity 0 matches the no-argument invoke of Function0.
        super(0);
        this.lazyOwner = lazyOwner;
    }

    @Override
    public final Object invoke() {
        ViewModelStoreOwner owner = (ViewModelStoreOwner) lazyOwner.getValue();
        HasDefaultViewModelProviderFactory obj = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        return obj != null ? obj.getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
    }
}
