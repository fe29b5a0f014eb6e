/*
 * Callback for choosing a saved nick. It sends the chosen entry's name under the key SetNick to
 * the SavedNicksListener result, then pops the navigation back stack. The Object overload casts to
 * NickEntry and forwards.
 */
package app.nicks;

import android.os.Bundle;

import androidx.core.os.BundleKt;

import app.nicklist.NickEntry;

import com.ralnetix.launcher.nicks.SavedNicksFragment;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NicksSavedListener extends Lambda implements Function1 {
    public final SavedNicksFragment $fragment;

    public NicksSavedListener(SavedNicksFragment savedNicksFragment) {
        super(1);
        this.$fragment = savedNicksFragment;
    }

    @Override
    public Object invoke(Object object) {
        invoke((NickEntry) object);
        return Unit.INSTANCE;
    }

    public final void invoke(NickEntry nickEntry) {
        Intrinsics.checkNotNullParameter(nickEntry, "nicks");
        // Unlike the removal callback, this bundle carries only SetNick and no UpdateNickList
        // flag.
        Bundle bundle = BundleKt.bundleOf(new Pair<>("SetNick", nickEntry.name));
        SavedNicksFragment savedNicksFragment = this.$fragment;
        androidx.fragment.app.FragmentKt.setFragmentResult(savedNicksFragment, "SavedNicksListener", bundle);
        androidx.navigation.fragment.NavHostFragment.findNavController(savedNicksFragment).popBackStack();
    }
}
