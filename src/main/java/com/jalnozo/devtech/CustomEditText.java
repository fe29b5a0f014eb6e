/*
 * Text field that hands the hardware back key to its hosting activity before the soft keyboard can
 * handle it.
 */
package com.jalnozo.devtech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class CustomEditText extends TextInputEditText {
    private Context mContext;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void SetBackListener(Context context) {
        this.mContext = context;
    }

    // forwards the back key to the activity before the IME consumes it
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ((NvEventQueueActivity) mContext).onEventBackPressed();
                // Returning true consumes the key so the keyboard does not act on it; mContext
                // must be an NvEventQueueActivity or the cast throws.
                return true;
        }
        return false;
    }
}
