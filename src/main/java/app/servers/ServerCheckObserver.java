/*
 * Observes LiveData for a ServersFragment, branching on type. Type 0 copies a nick string into the
 * nick field. Any other type receives a download check result. Result 2 navigates to the download
 * screen. Result 1 stores the entered nick in the nick list, in the preferences and in the
 * per-server nick list, then builds an intent with the nick, address, port, password, device ID
 * and tablet flag, and starts GTASA.
 */
package app.servers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import app.config.ConfigList;

import com.ralnetix.core.GTASA;
import com.ralnetix.launcher.MainActivity;
import com.ralnetix.launcher.R;
import com.ralnetix.launcher.nicks.NicksViewModel;
import com.ralnetix.launcher.servers.ServersFragment;

import com.ralnetix.launcher.databinding.ServersBinding;

import kotlin.jvm.internal.Intrinsics;

import util.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerCheckObserver implements Observer {

    /**
     * 0 selects the nick-text branch, and any other value selects the download-result branch.
     */
    public final int type;
    public final ServersFragment fragment;

    public ServerCheckObserver(ServersFragment serversFragment, int i) {
        this.type = i;
        this.fragment = serversFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Boolean tabletExtra = null;
        int i = this.type;
        ServersFragment serversFragment = this.fragment;
        switch (i) {
            case 0:
                String text = (String) obj;
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Intrinsics.checkNotNullParameter(text, "it");
                ServersBinding binding = serversFragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.nickInput.setText(text);
                // Called after setText so the button state reflects the new text.
                serversFragment.controlSetNickButton();
                return;
            default:
                final int intValue = ((Integer) obj).intValue();
                Intrinsics.checkNotNullParameter(serversFragment, "this$0");
                Logger.log("ServersFragment | successCheckDownloads start | " + intValue);
                // Setting the value to 0 runs this observer again with 0, which passes both checks
                // below and only logs, so each nonzero result acts once.
                if (intValue != 0) {
                    ConfigList configList = MainActivity.app;
                    Intrinsics.checkNotNull(configList);
                    configList.downloadStatus.setValue(0);
                }
                if (intValue != 1) {
                    if (intValue == 2) {
                        NavHostFragment.findNavController(serversFragment).navigate(R.id.action_servers_to_download);
                    }
                    Logger.log("ServersFragment | successCheckDownloads end");
                    return;
                }
                ServersBinding binding2 = serversFragment.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Ends editing on the nick field before its text is read and stored.
                if (binding2.nickInput.isFocused()) {
                    ServersBinding binding3 = serversFragment.binding;
                    if (binding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding3.nickInput.clearFocus();
                }
                ServersBinding binding4 = serversFragment.binding;
                if (binding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String nick = binding4.nickInput.getText().toString();
                NicksViewModel model = serversFragment.getNicksViewModel();
                Intrinsics.checkNotNullParameter(nick, "nick");
                // The sanitized form goes into the saved nick list, while the raw nick is used
                // below for saveNick, the per-server nick list and the intent.
                String normalizedNick = NicksViewModel.sanitizeNick(nick);
                // Removing an existing copy before adding moves the nick to the end of the list
                // instead of storing it twice, and nickCopy is then rebuilt from the updated
                // nicks.
                if (model.nicks.contains(normalizedNick)) {
                    model.nicks.remove(normalizedNick);
                }
                model.nicks.add(normalizedNick);
                model.nickCopy = new ArrayList<>(kotlin.collections.CollectionsKt.toList(model.nicks));
                serversFragment.getNicksViewModel().saveNicks();
                serversFragment.getNicksViewModel().refreshAdapter();
                serversFragment.saveNick(nick);
                ServersViewModel serversViewModel = serversFragment.getServersViewModel();
                Pattern pattern = Pattern.compile("^([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}):(\\d+)$");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                String input = serversViewModel.currentIp;
                Intrinsics.checkNotNullParameter(input, "input");
                Matcher matcher = pattern.matcher(input);
                Intrinsics.checkNotNullExpressionValue(matcher, "nativePattern.matcher(input)");
                java.util.regex.MatchResult matchResult = !matcher.find(0) ? null : matcher.toMatchResult();
                Intrinsics.checkNotNull(matchResult);
                String address = matchResult.group(1);
                String port = matchResult.group(2);
                SharedPreferences sharedPreferences = serversFragment.savedPreferences;
                Intrinsics.checkNotNull(sharedPreferences);
                // When the preference is missing, SavePasswords defaults to true and
                // AutoLoginPassword to an empty string.
                boolean savePasswords = sharedPreferences.getBoolean("SavePasswords", true);
                SharedPreferences sharedPreferences2 = serversFragment.savedPreferences;
                Intrinsics.checkNotNull(sharedPreferences2);
                String password = sharedPreferences2.getString("AutoLoginPassword", "");
                ServersViewModel serversViewModel2 = serversFragment.getServersViewModel();
                String ip = address + ":" + port;
                Intrinsics.checkNotNullParameter(ip, "ip");
                Logger.log("ServersViewModel | addNickToServersNicks start");
                Logger.log("ServersViewModel | deleteNickFromServersNicks start | " + ip + " | false");
                // Only the first entry whose address contains ip is removed, and the loop ends
                // right after the removal, so at most one old entry is replaced.
                for (kotlin.Pair<String, String> entry : serversViewModel2.serversNicks) {
                    Object entryIp = entry.getFirst();
                    if (entryIp != null && entryIp.toString().contains(ip)) {
                        serversViewModel2.serversNicks.remove(entry);
                        break;
                    }
                }
                // The new pair is added at the end, and the whole list is written as JSON under
                // ServersNicks with apply, which saves in the background.
                serversViewModel2.serversNicks.add(new kotlin.Pair<>(ip, nick));
                Logger.log("ServersViewModel | saveServersNicks start");
                SharedPreferences prefs = serversViewModel2.prefs;
                Intrinsics.checkNotNull(prefs);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ServersNicks", new com.google.gson.Gson().toJson(serversViewModel2.serversNicks));
                edit.apply();
                Logger.log("ServersViewModel | saveServersNicks end");
                Logger.log("ServersViewModel | addNickToServersNicks end");
                serversFragment.sendFirst("FirstStart");
                Intent gameIntent = new Intent(serversFragment.getContext(), GTASA.class);
                Activity activity = serversFragment.getActivity();
                Intent activityIntent = activity != null ? activity.getIntent() : null;
                Intrinsics.checkNotNull(activityIntent);
                // The activity's own extras are copied first, so the keys set below override any
                // with the same name.
                gameIntent.putExtras(activityIntent);
                // Spaces become underscores only in the intent, while the saved copies keep them;
                // for example, "Red Fox" is sent as "Red_Fox".
                gameIntent.putExtra("Nick", nick.replace(" ", "_"));
                gameIntent.putExtra("Address", address);
                // The regex accepts any number of port digits, so a port beyond the int range
                // makes parseInt throw a NumberFormatException.
                gameIntent.putExtra("Port", Integer.parseInt(port));
                gameIntent.putExtra("AutoLoginPassword", password);
                Context context = serversFragment.getContext();
                gameIntent.putExtra("AndroidID", Settings.Secure.getString(context != null ? context.getContentResolver() : null, "android_id"));
                gameIntent.putExtra("SavePasswords", savePasswords);
                Context context2 = serversFragment.getContext();
                if (context2 != null) {
                    // A large screen layout with a diagonal of at least 7 inches counts as a tablet
                    boolean isTablet = false;
                    boolean isLargeScreen;
                    try {
                        // 15 is the screen-size mask and 3 the large size, so large and
                        // extra-large layouts pass this first test.
                        isLargeScreen = (context2.getResources().getConfiguration().screenLayout & 15) >= 3;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isLargeScreen = false;
                    }
                    if (isLargeScreen) {
                        try {
                            DisplayMetrics displayMetrics = context2.getResources().getDisplayMetrics();
                            // Pixels divided by dots per inch give each side in inches. For
                            // example, 1600 by 2560 pixels at 320 dpi on both axes gives 5 by 8
                            // inches and a diagonal of about 9.4, so the device counts as a
                            // tablet. Any exception while reading the metrics leaves isTablet
                            // false.
                            float height = displayMetrics.heightPixels / displayMetrics.ydpi;
                            float width = displayMetrics.widthPixels / displayMetrics.xdpi;
                            if (Math.sqrt(height * height + width * width) >= 7.0d) {
                                isTablet = true;
                            }
                        } catch (Exception unused) {
                        }
                    }
                    tabletExtra = Boolean.valueOf(isTablet);
                }
                // When getContext returned null, the extra holds a null Boolean rather than false.
                gameIntent.putExtra("IsTablet", tabletExtra);
                serversFragment.startActivity(gameIntent);
                Logger.log("ServersFragment | successCheckDownloads end");
                return;
        }
    }
}
