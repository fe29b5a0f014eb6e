package com.jalnozo.devtech;

import android.app.Activity;

/**
 * Stand-in for the game's native event-queue activity (the game itself is not part of this
 * project). Its back handler closes the activity.
 */
public class NvEventQueueActivity extends Activity {

    /** Called by CustomEditText when the back key reaches the game's text field. */
    public void onEventBackPressed() {
        finish();
    }
}
