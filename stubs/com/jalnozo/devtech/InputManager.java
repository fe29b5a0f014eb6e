package com.jalnozo.devtech;

import android.view.View;

/**
 * Stand-in for the game's input manager (game side, not part of this project): the one member the
 * launcher's MultiClickListener calls.
 */
public class InputManager {

    /** The game handles a click on one of its input views; the stand-in only takes focus there. */
    public static void handleClick(InputManager manager, View view) {
        view.requestFocus();
    }
}
