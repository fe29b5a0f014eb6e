package com.ralnetix.launcher.config;

import androidx.fragment.app.n_2;

import y1.Function0;

import z1.Lambda;

/**
 * Supplies this fragment itself as the view-model store owner.
 */
public final class FragmentGetter extends Lambda implements Function0 {
    public final n_2 $this_viewModels;

    public FragmentGetter(n_2 fragment) {
        super(0);
        this.$this_viewModels = fragment;
    }

    @Override
    public final Object b() {
        return this.$this_viewModels;
    }
}
