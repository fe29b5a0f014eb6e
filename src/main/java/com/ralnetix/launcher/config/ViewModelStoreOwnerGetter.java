package com.ralnetix.launcher.config;

import androidx.lifecycle.ViewModelStoreOwner;

import y1.Function0;

import z1.Lambda;

public final class ViewModelStoreOwnerGetter extends Lambda implements Function0 {
    public final Function0 $ownerProducer;

    /**
     * The result is cast on every call, so a producer that returns a non-owner fails here.
     */
    public ViewModelStoreOwnerGetter(FragmentGetter ownerProducer) {
        super(0);
        this.$ownerProducer = ownerProducer;
    }

    @Override
    public final Object b() {
        return (ViewModelStoreOwner) this.$ownerProducer.b();
    }
}
