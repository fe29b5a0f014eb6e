/*
 * Holds a layout's root and three views passed in by the caller; two of the five fields point to
 * the same view, so each screen can use its own name for it.
 */
package app.solver;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The hand-written binding of the config and saved-nicks layouts: a root and three views (config:
 * logo, text, progress; saved nicks: back button, list, empty text). The last view is progressBar
 * on the config screen and emptyText on the saved-nicks screen. It is also what a LinearRow is made
 * with.
 */
public final class ConfigBinding {
    public final ConstraintLayout root;
    public final View first;
    public final View recycler;
    public final View progressBar;
    public final View emptyText;

    /**
     * The views are stored as given; no lookup or null check happens here.
     */
    public ConfigBinding(ConstraintLayout root, View first, View second, View third) {
        this.root = root;
        this.first = first;
        this.recycler = second;
        this.progressBar = third;
        // This is the same reference as progressBar.
        this.emptyText = third;
    }
}
