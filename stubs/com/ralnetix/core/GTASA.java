package com.ralnetix.core;

import android.os.Bundle;
import android.widget.TextView;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Stand-in for the game activity that the launcher starts (the game is not part of this project):
 * it shows the launch extras it was given.
 */
public class GTASA extends NvEventQueueActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("GTASA stand-in: " + getIntent().getStringExtra("Nick") + " @ "
                + getIntent().getStringExtra("Address") + ":" + getIntent().getIntExtra("Port", 0));
        setContentView(text);
    }
}
