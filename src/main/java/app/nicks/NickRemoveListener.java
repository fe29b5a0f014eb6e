/*
 * Callback run with a list position when a saved nick is removed. It drops that entry from the
 * adapter and from the fragment's view model, switches to the empty-state views once nothing is
 * left, and publishes the remaining nicks as a fragment result under SavedNicksListener. The
 * Object overload unboxes the Number and delegates to the int overload.
 */
package app.nicks;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.nicklist.NickAdapter;

import com.ralnetix.launcher.nicks.SavedNicksFragment;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.collections.CollectionsKt;

public final class NickRemoveListener extends Lambda implements Function1 {
    public final NickAdapter $adapter;
    public final SavedNicksFragment $fragment;

    public NickRemoveListener(NickAdapter nickAdapter, SavedNicksFragment savedNicksFragment) {
        super(1);
        this.$adapter = nickAdapter;
        this.$fragment = savedNicksFragment;
    }

    @Override
    public Object invoke(Object object) {
        invoke(((Number) object).intValue());
        return Unit.INSTANCE;
    }

    /**
     * Removes index i from the adapter's items and the view model's nicks. They must stay
     * index-aligned, or the wrong nick is dropped or an index throws partway through.
     */
    public final void invoke(int i) {
        this.$adapter.items.remove(i);
        // Notifying right after the adapter list change lets the RecyclerView update the row at
        // the same position it was removed from.
        this.$adapter.notifyItemRemoved(i);
        SavedNicksFragment savedNicksFragment = this.$fragment;
        savedNicksFragment.getViewModel().nicks.remove(i);
        // When the list becomes empty, the empty text is shown and the list hidden; nothing here
        // switches them back.
        if (savedNicksFragment.getViewModel().nicks.isEmpty()) {
            ((TextView) savedNicksFragment.binding.emptyText).setVisibility(View.VISIBLE);
            ((RecyclerView) savedNicksFragment.binding.recycler).setVisibility(View.INVISIBLE);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("UpdateNickList", true);
        // The list is copied into a new ArrayList, so the bundle holds a snapshot that later
        // removals do not change.
        bundle.putStringArrayList("NewNickList", new ArrayList(CollectionsKt.toList(savedNicksFragment.getViewModel().nicks)));
        androidx.fragment.app.FragmentKt.setFragmentResult(savedNicksFragment, "SavedNicksListener", bundle);
    }
}
