/*
 * Zero-argument function that returns the fragment it was built with; SavedNicksFragment uses it
 * as the root of its view-model owner chain.
 */
package com.ralnetix.launcher.nicks;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class FragmentProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        return fragment;
    }
}
