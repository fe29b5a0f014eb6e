/*
 * Treats the nick input field as a command line when it loses focus. A few fixed words and an
 * "LS<ip>:<port>" form act as commands, and any other text is saved as the player's nick. The
 * commands can unlock the test or deathmatch server, set the local server address, share the
 * launcher, logcat or SA-MP log files through a send chooser, open the crash log screen, or toggle
 * logging. Unlocked servers are appended to the shared ConfigList host lists, the servers view
 * model is forced to rebuild its list, and the choice is stored in the config preferences. After
 * any command, the field is reset to the nick held by NicksViewModel.
 */
package app.servers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.ralnetix.launcher.MainActivity;
import com.ralnetix.launcher.R;
import com.ralnetix.launcher.databinding.ServersBinding;
import com.ralnetix.launcher.nicks.NicksViewModel;
import com.ralnetix.launcher.servers.ServersFragment;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.ConfigList;
import kotlin.jvm.internal.Intrinsics;
import util.KotlinStdlib;

public final class ServerInputFocusListener implements View.OnFocusChangeListener {
    public final ServersFragment fragment;

    public ServerInputFocusListener(ServersFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        ServersBinding serversBinding;
        NicksViewModel nicksViewModel;
        ServersFragment this$0 = this.fragment;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // All work happens only when focus leaves the field; gaining focus does nothing.
        if (!hasFocus) {
            // The match is case-insensitive, so "LS" or "ls" both work, followed by four
            // dot-separated digit groups, a colon and a port. Group 1 captures the address without
            // the prefix.
            Pattern nativePattern = Pattern.compile("(?i)LS(\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+)");
            Intrinsics.checkNotNullExpressionValue(nativePattern, "compile(pattern)");
            // An unset binding throws here rather than yielding null, so this listener may only
            // fire while the fragment's view binding exists.
            ServersBinding binding = this$0.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            String fieldValue = binding.nickInput.getText().toString();
            // Command words are compared exactly and case-sensitively, so "testserver" is not a
            // command; it falls through and is saved as a nick.
            if (fieldValue.equals("TestServer")) {
                ConfigList configList = MainActivity.app;
                // With no ConfigList loaded, the command changes nothing except resetting the
                // field below.
                if (configList != null) {
                    if (!configList.testServerActivated) {
                        // An empty testHost means no test server is configured, so nothing is
                        // added and no toast is shown.
                        if (configList.testHost.length() > 0) {
                            this$0.showToast("Тест сервер активирован");
                            ConfigList configList2 = MainActivity.app;
                            Intrinsics.checkNotNull(configList2);
                            // hosts and hostNames are parallel lists: the address and its display
                            // name go in at the same position. initServersList relies on this when
                            // it pairs hostNames[i] with hosts[i].
                            configList2.hosts.add(MainActivity.app.testHost);
                            ConfigList configList3 = MainActivity.app;
                            Intrinsics.checkNotNull(configList3);
                            configList3.hostNames.add(MainActivity.app.testHostName);
                            configList3.testServerActivated = true;
                            // The flag must be cleared first, because initServersList returns
                            // without rebuilding while serversInitialized is true.
                            this$0.getServersViewModel().serversInitialized = false;
                            this$0.getServersViewModel().initServersList();
                            ConfigList configList4 = MainActivity.app;
                            Intrinsics.checkNotNull(configList4);
                            // The flag in configPrefs records the unlock for later runs. The
                            // in-memory testServerActivated flag stops the host from being added
                            // twice in this session.
                            SharedPreferences.Editor editor = configList4.configPrefs.edit();
                            editor.putBoolean("TestServerActivated", true);
                            editor.apply();
                        }
                    } else {
                        this$0.showToast("Тест сервер уже активирован!");
                    }
                }
                ServersBinding binding2 = this$0.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Both values are picked up here so that the shared tail after the branches can
                // put the stored nick back into the field.
                nicksViewModel = this$0.getNicksViewModel();
                serversBinding = binding2;
            } else if (fieldValue.equals("DM")) {
                ConfigList configList5 = MainActivity.app;
                if (configList5 != null) {
                    // Same steps as the test server, but using the deathmatch host, its name and
                    // the "DeathMatchActivated" preference key.
                    if (!configList5.deathMatchActivated) {
                        if (configList5.deathMatchHost.length() > 0) {
                            this$0.showToast("DeathMath сервер активирован");
                            ConfigList configList6 = MainActivity.app;
                            Intrinsics.checkNotNull(configList6);
                            configList6.hosts.add(MainActivity.app.deathMatchHost);
                            ConfigList configList7 = MainActivity.app;
                            Intrinsics.checkNotNull(configList7);
                            configList7.hostNames.add(MainActivity.app.deathMatchHostName);
                            configList7.deathMatchActivated = true;
                            this$0.getServersViewModel().serversInitialized = false;
                            this$0.getServersViewModel().initServersList();
                            ConfigList configList8 = MainActivity.app;
                            Intrinsics.checkNotNull(configList8);
                            SharedPreferences.Editor editor2 = configList8.configPrefs.edit();
                            editor2.putBoolean("DeathMatchActivated", true);
                            editor2.apply();
                        }
                    } else {
                        this$0.showToast("DeathMath сервер уже активирован!");
                    }
                }
                ServersBinding binding3 = this$0.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                nicksViewModel = this$0.getNicksViewModel();
                serversBinding = binding3;
            } else {
                Intrinsics.checkNotNullParameter(fieldValue, "input");
                if (nativePattern.matcher(fieldValue).matches()) {
                    Matcher matcher = nativePattern.matcher(fieldValue);
                    Intrinsics.checkNotNullExpressionValue(matcher, "nativePattern.matcher(input)");
                    java.util.regex.MatchResult matchResult = !matcher.find(0) ? null : matcher.toMatchResult();
                    Intrinsics.checkNotNull(matchResult);
                    String str = matchResult.group(1);
                    if (str.length() > 0 && MainActivity.app != null) {
                        this$0.showToast("Локальный сервер добавлен/изменён");
                        ConfigList configList9 = MainActivity.app;
                        Intrinsics.checkNotNull(configList9);
                        // The old local address and the fixed local name are removed first, then
                        // added again at the end of both lists, which keeps hosts and hostNames
                        // aligned. If the old entries are absent, the removals simply do nothing.
                        configList9.hosts.remove(MainActivity.app.localServerAddress);
                        ConfigList configList10 = MainActivity.app;
                        Intrinsics.checkNotNull(configList10);
                        configList10.hostNames.remove("Локалка");
                        ConfigList configList11 = MainActivity.app;
                        Intrinsics.checkNotNull(configList11);
                        configList11.hosts.add(str);
                        configList11.localServerAddress = str;
                        ConfigList configList12 = MainActivity.app;
                        Intrinsics.checkNotNull(configList12);
                        configList12.hostNames.add("Локалка");
                        this$0.getServersViewModel().serversInitialized = false;
                        this$0.getServersViewModel().initServersList();
                        ConfigList configList13 = MainActivity.app;
                        Intrinsics.checkNotNull(configList13);
                        SharedPreferences.Editor editor = configList13.configPrefs.edit();
                        // The new address is stored under "LocalServerAddress" so it survives a
                        // restart of the config.
                        editor.putString("LocalServerAddress", str);
                        editor.apply();
                    }
                    ServersBinding binding4 = this$0.binding;
                    if (binding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    nicksViewModel = this$0.getNicksViewModel();
                    serversBinding = binding4;
                } else if (fieldValue.equals("SendLL")) {
                    // The launcher log is shared only if the file exists; otherwise the command
                    // just resets the field.
                    File file = new File(KotlinStdlib.launcherLogPath);
                    if (file.exists()) {
                        Intent sendLauncherLogIntent = new Intent("android.intent.action.SEND");
                        Context context = this$0.getContext();
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            Intrinsics.checkNotNull(context);
                            uri = FileProvider.getUriForFile(context, "com.ralnetix.launcher.provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        sendLauncherLogIntent.putExtra("android.intent.extra.STREAM", uri);
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen
                        // app read the shared URI.
                        sendLauncherLogIntent.setFlags(1);
                        sendLauncherLogIntent.setType("application/txt");
                        this$0.startActivity(Intent.createChooser(sendLauncherLogIntent, "Отправить логи лаунчера"));
                    }
                    ServersBinding binding5 = this$0.binding;
                    if (binding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    nicksViewModel = this$0.getNicksViewModel();
                    serversBinding = binding5;
                } else if (fieldValue.equals("LogCat")) {
                    // Any earlier LogCat.txt under basePath is deleted so the dump starts in a
                    // new, empty file.
                    File logcatFile = new File(KotlinStdlib.basePath, "LogCat.txt");
                    if (logcatFile.exists()) {
                        logcatFile.delete();
                    }
                    try {
                        String filePath = logcatFile.getAbsolutePath();
                        Context hostActivity = this$0.getActivity();
                        String packageName = hostActivity != null ? hostActivity.getPackageName() : null;
                        // -t 5000 takes the most recent 5000 lines, and -f writes them to the file
                        // created below. The trailing tag:priority specs name ActivityManager at
                        // Info and the package name as a tag at Verbose.
                        String cmd = "logcat -t 5000 -f " + filePath + " ActivityManager:I " + packageName + ":V";
                        logcatFile.createNewFile();
                        Runtime.getRuntime().exec(cmd);
                        Intent sendLogCatIntent = new Intent("android.intent.action.SEND");
                        Context context2 = this$0.getContext();
                        Uri uri2;
                        if (Build.VERSION.SDK_INT >= 24) {
                            Intrinsics.checkNotNull(context2);
                            uri2 = FileProvider.getUriForFile(context2, "com.ralnetix.launcher.provider", logcatFile);
                        } else {
                            uri2 = Uri.fromFile(logcatFile);
                        }
                        sendLogCatIntent.putExtra("android.intent.extra.STREAM", uri2);
                        sendLogCatIntent.setFlags(1);
                        sendLogCatIntent.setType("application/txt");
                        this$0.startActivity(Intent.createChooser(sendLogCatIntent, "Отправить LogCat"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ServersBinding binding6 = this$0.binding;
                    if (binding6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    nicksViewModel = this$0.getNicksViewModel();
                    serversBinding = binding6;
                } else if (fieldValue.equals("CrashLog")) {
                    // CrashLog resets the field itself, navigates to the crash log screen and
                    // returns, skipping the shared tail.
                    ServersBinding binding7 = this$0.binding;
                    if (binding7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    CharSequence value = this$0.getNicksViewModel().nickData.getValue();
                    binding7.nickInput.setText(value);
                    NavHostFragment.findNavController(this$0).navigate(R.id.action_ServersFragment_to_CrashLogFragment);
                    return;
                } else if (fieldValue.equals("SampLog")) {
                    // The path is built by plain concatenation, which assumes basePath ends with a
                    // separator so the result points into its SAMP folder.
                    File logFile = new File(KotlinStdlib.basePath.concat("SAMP/samp.log"));
                    if (logFile.exists()) {
                        Intent sendSampLogIntent = new Intent("android.intent.action.SEND");
                        Context context3 = this$0.getContext();
                        Uri uri3;
                        if (Build.VERSION.SDK_INT >= 24) {
                            Intrinsics.checkNotNull(context3);
                            uri3 = FileProvider.getUriForFile(context3, "com.ralnetix.launcher.provider", logFile);
                        } else {
                            uri3 = Uri.fromFile(logFile);
                        }
                        sendSampLogIntent.putExtra("android.intent.extra.STREAM", uri3);
                        sendSampLogIntent.setFlags(1);
                        sendSampLogIntent.setType("application/txt");
                        this$0.startActivity(Intent.createChooser(sendSampLogIntent, "Отправить SA-MP логи"));
                    }
                    ServersBinding binding8 = this$0.binding;
                    if (binding8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    nicksViewModel = this$0.getNicksViewModel();
                    serversBinding = binding8;
                } else if (fieldValue.equals("log")) {
                    // Each use flips the global logsEnabled flag and stores the new value under
                    // "ActivateLogs" in MainActivity.prefs, which must be set.
                    MainActivity.logsEnabled = !MainActivity.logsEnabled;
                    this$0.showToast(MainActivity.logsEnabled ? "Логи включены" : "Логи выключены");
                    SharedPreferences shPref = MainActivity.prefs;
                    Intrinsics.checkNotNull(shPref);
                    SharedPreferences.Editor editor2 = shPref.edit();
                    editor2.putBoolean("ActivateLogs", MainActivity.logsEnabled);
                    editor2.apply();
                    ServersBinding binding9 = this$0.binding;
                    if (binding9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    nicksViewModel = this$0.getNicksViewModel();
                    serversBinding = binding9;
                } else {
                    // Any other text is taken as a nick and handed to saveNick; the shared reset
                    // below is skipped for it.
                    this$0.saveNick(fieldValue);
                    return;
                }
            }
            // Shared tail for the command branches: the field shows the stored nick again instead
            // of the command text.
            CharSequence value2 = nicksViewModel.nickData.getValue();
            serversBinding.nickInput.setText(value2);
        }
    }
}
