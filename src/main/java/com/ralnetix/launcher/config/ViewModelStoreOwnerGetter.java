/*
 * Casts the producer's result to ViewModelStoreOwner, throwing ClassCastException if it is not
 * one. ConfigFragment wraps this in a lazy, so it runs at most once.
 */
package com.ralnetix.launcher.config;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreOwnerGetter extends Lambda implements Function0 {
    public final Function0 $ownerProducer;

    public ViewModelStoreOwnerGetter(FragmentGetter ownerProducer) {
        super(0);
        this.$ownerProducer = ownerProducer;
    }

    @Override
    public final Object invoke() {
        return (ViewModelStoreOwner) this.$ownerProducer.invoke();
    }
}
