/*
 * Handles a tap on a server row given by its index. It makes the host at that index in ConfigList
 * the current address, saves it as "LastIP", and publishes a pair of selection times through the
 * view model's selectedTimes.
 */
package app.servers;

import android.content.SharedPreferences;

import com.ralnetix.launcher.MainActivity;

import app.config.ConfigList;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ServerSelectListener extends Lambda implements Function1 {
    public final ServersViewModel viewModel;

    public ServerSelectListener(ServersViewModel serversViewModel) {
        super(1);
        this.viewModel = serversViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int iIntValue = ((Number) obj).intValue();
        ConfigList configList = MainActivity.app;
        Intrinsics.checkNotNull(configList);
        // The index must be valid for ConfigList.hosts; get throws otherwise.
        Object obj2 = configList.hosts.get(iIntValue);
        Intrinsics.checkNotNullExpressionValue(obj2, "get(...)");
        ServersViewModel serversViewModel = this.viewModel;
        serversViewModel.currentIp = (String) obj2;
        SharedPreferences sharedPreferences = serversViewModel.prefs;
        Intrinsics.checkNotNull(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LastIP", serversViewModel.currentIp);
        editor.apply();
        // The first time is the earlier selection's time only when the same index is picked again;
        // otherwise it is 0. Example: index 2 at 1000 ms, then again at 1400 ms, gives (1000,
        // 1400); index 3 next at 1500 ms gives (0, 1500).
        long j = serversViewModel.lastSelectedIndex == iIntValue ? serversViewModel.lastSelectTime : 0L;
        serversViewModel.previousSelectTime = j;
        long jCurrentTimeMillis = System.currentTimeMillis();
        serversViewModel.lastSelectTime = jCurrentTimeMillis;
        serversViewModel.selectedTimes.setValue(new Pair<>(Long.valueOf(j), Long.valueOf(jCurrentTimeMillis)));
        serversViewModel.lastSelectedIndex = iIntValue;
        return Unit.INSTANCE;
    }
}
