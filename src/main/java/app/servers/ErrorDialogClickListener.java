package app.servers;

import android.view.View;

import com.ralnetix.launcher.servers.ServersFragment;

import kotlin.jvm.internal.Intrinsics;

import util.KotlinStdlib;

/**
 * Type picks which of two navigation destinations a click opens; any type other than 0 takes the
 * second.
 */
public final class ErrorDialogClickListener implements View.OnClickListener {

    public final int type;
    public final ServersFragment fragment;

    public ErrorDialogClickListener(ServersFragment serversFragment, int i) {
        this.type = i;
        this.fragment = serversFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        ServersFragment serversFragment = this.fragment;
        switch (i) {
            case 0:
                int tag = ServersFragment.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                KotlinStdlib.findNavController(serversFragment).navigate(2131296486);
                return;
            default:
                int tag2 = ServersFragment.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                KotlinStdlib.findNavController(serversFragment).navigate(2131296485);
                return;
        }
    }
}
