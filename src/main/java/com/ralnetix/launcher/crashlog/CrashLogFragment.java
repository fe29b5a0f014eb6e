/*
 * Shows a saved crash log. It binds the layout's views, wires the back and action buttons, then
 * looks for crash.log under the storage path. When the file exists, it opens a UTF-8 reader, shows
 * a loading message and hands the reader to a coroutine launched on GlobalScope to fill the text
 * field. Otherwise it shows a not-found message. The action button listener receives the same file
 * path.
 */
package com.ralnetix.launcher.crashlog;

import util.KotlinStdlib;

import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.text.Charsets;
import kotlin.coroutines.EmptyCoroutineContext;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import crashlog.CrashLogActionListener;
import navigation.BackClickListener;
import app.crashlog.CrashLogLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import bindings.CrashLogBinding;

import com.ralnetix.launcher.R;

import kotlin.jvm.internal.Intrinsics;

public final class CrashLogFragment extends Fragment {
    public CrashLogBinding binding;

    public CrashLogFragment() {
        super(R.layout.fragment_crash_log);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        // id always holds the view currently being looked up, so when a lookup returns null the
        // exception at the end names exactly that missing view.
        int id = R.id.back_button;
        ImageButton backButton = ViewBindings.findChildViewById(view, R.id.back_button);
        if (backButton != null) {
            id = R.id.log_text;
            EditText logText = ViewBindings.findChildViewById(view, R.id.log_text);
            if (logText != null) {
                id = R.id.action_button;
                ImageButton actionButton = ViewBindings.findChildViewById(view, R.id.action_button);
                if (actionButton != null) {
                    id = R.id.crash_log_title;
                    // The title is only checked for presence; it is not kept in the binding.
                    if (ViewBindings.findChildViewById(view, R.id.crash_log_title) != null) {
                        binding = new CrashLogBinding((ConstraintLayout) view, backButton, logText, actionButton);

                        backButton.setOnClickListener(new BackClickListener(0, this));

                        String filePath = KotlinStdlib.storagePath.concat("SAMP/crash.log");
                        binding.actionButton.setOnClickListener(new CrashLogActionListener(filePath, 0, this));

                        // display saved crash logs
                        File file = new File(filePath);
                        if(file.exists()) {
                            FileInputStream stream;
                            try {
                                stream = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                // The FileNotFoundException is rethrown unchecked; it can still
                                // occur if the file vanishes between exists() and opening.
                                throw sneakyThrow(e);
                            }
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
                            binding.logText.setText("Крашлог считывается...");
                            // GlobalScope with an empty context ties the coroutine to no fragment
                            // lifecycle, and onViewCreated returns without waiting for it.
                            BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CrashLogLoader(this, reader, null));
                        } else {
                            binding.logText.setText("Файл крашлога не обнаружен!");
                        }
                        return;
                    }
                }
            }
        }
        // Reached only when a required view is missing; getResourceName turns the failing id into
        // its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
