/*
 * Handles a fragment result that carries an edited password list. When the bundle flags an update,
 * the new list is written as a JSON array into the servers fragment's saved preferences under
 * "Passwords".
 */
package app.servers;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.ralnetix.launcher.servers.ServersFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class PasswordListResultListener extends Lambda implements Function2 {
    public final ServersFragment fragment;

    public PasswordListResultListener(ServersFragment serversFragment) {
        super(2);
        this.fragment = serversFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        String str2 = (String) obj;
        Bundle bundle2 = (Bundle) obj2;
        Intrinsics.checkNotNullParameter(str2, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(bundle2, "bundle");
        // Nothing is written unless both hold: "UpdatePasswordList" is true and "NewPasswordList"
        // is non-null. Otherwise the stored passwords stay as they were and the call just returns
        // Unit.
        if (bundle2.getBoolean("UpdatePasswordList")) {
            ArrayList<String> stringArrayList = bundle2.getStringArrayList("NewPasswordList");
            if (stringArrayList != null) {
                SharedPreferences sharedPreferences = this.fragment.savedPreferences;
                // savedPreferences must already be set on the fragment; a null value throws here
                // before any write.
                Intrinsics.checkNotNull(sharedPreferences);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Passwords", new com.google.gson.Gson().toJson(stringArrayList));
                editor.apply();
            }
        }
        return Unit.INSTANCE;
    }
}
