/*
 * Holds the state behind the server list: the selected address, the last selection index and
 * times, and the adapter of server rows. initServersList fills the adapter from ConfigList's
 * parallel hosts and hostNames lists and restores the saved selection. ServerSelectListener
 * updates the selection and times on each tap, and callers clear serversInitialized to force a
 * rebuild. prefs and serverAdapter must be assigned before initServersList runs.
 */
package app.servers;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ralnetix.launcher.MainActivity;
import com.ralnetix.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.config.ConfigList;
import app.serverlist.ServerAdapter;
import app.serverlist.ServerItem;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import util.Logger;

public final class ServersViewModel extends AndroidViewModel {

    public ServerAdapter serverAdapter;
    public String currentIp;
    public long lastSelectTime;
    public int lastSelectedIndex;
    public SharedPreferences prefs;
    public long previousSelectTime;
    public boolean serversInitialized;

    public List<Pair<String, String>> serversNicks;
    /**
     * Seven icons, indexed by an address's last digit minus one; digits 6 and 7 both map to
     * server_5.
     */
    public final ArrayList<Integer> iconIds = new ArrayList<>(Arrays.asList(R.drawable.server_0, R.drawable.server_1, R.drawable.server_2, R.drawable.server_3, R.drawable.server_4, R.drawable.server_5, R.drawable.server_5));
    /**
     * Each pair is (earlier select time of the same row, current select time); (0, 0) means no
     * selection has been recorded.
     */
    public final MutableLiveData<Pair<Long, Long>> selectedTimes = new MutableLiveData<>(new Pair<>(0L, 0L));

    public ServersViewModel(Application application) {
        super(application);
        this.currentIp = "";
        this.serversNicks = new ArrayList();
    }

    public final String getNickForIp(String ip) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Logger.log("ServersViewModel | getNickFromServersNicks start | " + ip);
        for (Pair<String, String> serverEntry : this.serversNicks) {
            String strC = serverEntry.getFirst();
            if (strC != null && strC.contains(ip)) {
                return serverEntry.getSecond();
            }
        }
        return "";
    }

    public final void initServersList() {
        Logger.log("ServersViewModel | initServersList start | " + this.serversInitialized);
        // Repeated calls do nothing until some caller sets the flag back to false.
        if (!this.serversInitialized) {
            SharedPreferences sharedPreferences = this.prefs;
            Intrinsics.checkNotNull(sharedPreferences);
            String strString = sharedPreferences.getString("LastIP", null);
            ConfigList configList = MainActivity.app;
            Intrinsics.checkNotNull(configList);
            // A missing or unknown "LastIP" gives -1 and falls back to the first host, so hosts
            // must not be empty.
            int iIndexOf = configList.hosts.indexOf(strString);
            if (iIndexOf >= 0) {
                if (strString != null) {
                    this.currentIp = strString;
                }
                ServerAdapter adapter2 = this.serverAdapter;
                Intrinsics.checkNotNull(adapter2);
                adapter2.setSelectedPosition(iIndexOf);
            } else {
                ConfigList configList2 = MainActivity.app;
                Intrinsics.checkNotNull(configList2);
                Object obj = configList2.hosts.get(0);
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                this.currentIp = (String) obj;
                ServerAdapter adapter3 = this.serverAdapter;
                Intrinsics.checkNotNull(adapter3);
                adapter3.setSelectedPosition(0);
            }
            // A freshly built list starts with no recorded selection times.
            this.selectedTimes.setValue(new Pair<>(0L, 0L));
            ConfigList configList3 = MainActivity.app;
            Intrinsics.checkNotNull(configList3);
            int index = 0;
            // index follows the position in hostNames so the matching address can be read from
            // hosts at the same index. The check throws if index ever wraps past
            // Integer.MAX_VALUE.
            for (String strName : configList3.hostNames) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                ServerAdapter adapter = this.serverAdapter;
                Intrinsics.checkNotNull(adapter);
                Intrinsics.checkNotNullParameter(strName, "name");
                // Adds the server only when the adapter has no item with this name yet
                Iterator<ServerItem> it2 = adapter.items.iterator();
                // Rows already in the adapter are left as they are. Only names not yet present are
                // appended, and each is announced with notifyItemInserted at the new last
                // position.
                while (true) {
                    if (it2.hasNext()) {
                        if (Intrinsics.areEqual(it2.next().name, strName)) {
                            break;
                        }
                    } else {
                        ConfigList configList4 = MainActivity.app;
                        Intrinsics.checkNotNull(configList4);
                        Object obj2 = configList4.hosts.get(index);
                        Intrinsics.checkNotNullExpressionValue(obj2, "get(...)");
                        String str = (String) obj2;
                        // The last character of the address selects the icon
                        CharSequence charSequenceSubstring = str.substring(str.length() - (1 > str.length() ? str.length() : 1));
                        Intrinsics.checkNotNullExpressionValue(charSequenceSubstring, "this as java.lang.String).substring(startIndex)");
                        int iParseInt = Integer.parseInt((String) charSequenceSubstring);
                        ArrayList<Integer> arrayList = this.iconIds;
                        Object obj3 = arrayList.get(iParseInt - 1);
                        Intrinsics.checkNotNullExpressionValue(obj3, "get(...)");
                        ServerItem serverItem = new ServerItem(strName, ((Number) obj3).intValue());
                        ServerAdapter adapter4 = this.serverAdapter;
                        Intrinsics.checkNotNull(adapter4);
                        ArrayList<ServerItem> arrayList2 = adapter4.items;
                        arrayList2.add(serverItem);
                        adapter4.notifyItemInserted(arrayList2.size() - 1);
                        break;
                    }
                }
                index = nextIndex;
            }
            this.serversInitialized = true;
        }
        Logger.log("ServersViewModel | initServersList end");
    }
}
