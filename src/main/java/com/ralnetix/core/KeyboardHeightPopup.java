/*
 * Measures the soft keyboard's height with an invisible popup and reports it to a listener. The
 * popup is zero pixels wide and fills the window's height, and its window resizes for the
 * keyboard. Each global layout of its one view compares the visible frame's bottom with the
 * largest bottom seen for the current orientation. The difference goes to heightListener together
 * with the configuration orientation. ShowPopupRunnable shows the popup over a given view's
 * window.
 */
package com.ralnetix.core;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public final class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Activity activity;
    public final View anchorView;

    /**
     * These hold the largest visible-frame bottom seen so far in each orientation, starting at 0.
     * They only ever grow, so the first layout with the keyboard hidden sets the baseline.
     */
    public int landscapeBottom, portraitBottom;

    public KeyboardListener heightListener;

    public interface KeyboardListener {

        void onHeightChanged(int orientation, int height);

        void OnInputTextChanged(String s);

        void OnInputEnd(String s);

    }

    public KeyboardHeightPopup(Activity activity) {
        super(activity);

        this.activity = activity;

        anchorView = new View(activity);
        setContentView(anchorView);

        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setBackgroundDrawable(new ColorDrawable(0));

        // Zero width keeps the popup from covering any content. Full height, together with the
        // adjust-resize mode below, lets its visible frame shrink when the keyboard opens.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public final class ShowPopupRunnable implements Runnable {
        public final View view;

        public ShowPopupRunnable(FrameLayout view) {
            this.view = view;
        }

        @Override
        public final void run() {
            View view = this.view;
            // Gravity is 0 and the offset is 0,0. The view only supplies its window, which must
            // already be attached, so being a Runnable lets the show be posted until that is true.
            showAtLocation(view, 0, 0, 0);
        }
    }

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(rect);

        // The largest bottom seen per orientation is taken as the bottom without the keyboard
        int bottom;
        // A frame taller than it is wide counts as portrait. Example: with a portrait baseline of
        // 2000 and a frame bottom of 1200 while the keyboard is up, the reported height is 800;
        // with the keyboard down it is 0.
        if (rect.bottom > rect.right) {
            if (rect.bottom > portraitBottom) portraitBottom = rect.bottom;
            bottom = portraitBottom;
        } else {
            if (rect.bottom > landscapeBottom) landscapeBottom = rect.bottom;
            bottom = landscapeBottom;
        }

        KeyboardListener listener = this.heightListener;
        if (listener != null) {
            listener.onHeightChanged(activity.getResources().getConfiguration().orientation, bottom - rect.bottom);
        }
    }
}
