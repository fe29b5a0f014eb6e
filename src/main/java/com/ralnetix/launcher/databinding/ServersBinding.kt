/*
 * Servers screen binding: sixteen views come in through the constructor, two more fields are other
 * names for constructor views, and five status views are looked up under the root when the binding
 * is built. Both names of a view refer to the same object, so a visibility change made through one
 * name shows through the other.
 */
package com.ralnetix.launcher.databinding

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ralnetix.launcher.R

/**
 * View binding of the servers layout, written by hand. ServersFragment hands in the views it looks
 * up; the config status views that the Java observers show are looked up here.
 */
class ServersBinding(
    @JvmField val rootView: ConstraintLayout,
    @JvmField val bannerImage: ConstraintLayout,
    @JvmField val version: TextView,
    @JvmField val completeLayout: LinearLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val downloadButton: Button,
    @JvmField val progressLayout: ConstraintLayout,
    @JvmField val helpButton: Button,
    @JvmField val versionText: TextView,
    @JvmField val nickInput: AutoCompleteTextView,
    @JvmField val infoButton: ImageButton,
    @JvmField val accountButton: ImageButton,
    @JvmField val settingsButton: ImageButton,
    @JvmField val goButton: Button,
    @JvmField val serverList: RecyclerView,
    @JvmField val setNickButton: ImageButton,
) : ViewBinding {

    /** The launcher update panel (progressLayout). */
    @JvmField val updateLayout: View = progressLayout

    /** The server list (serverList). */
    @JvmField val serversList: View = serverList

    /**
     * These lookups run once, in the constructor, and the non-null Kotlin types make a missing id
     * fail right there rather than at a later use.
     */
    @JvmField val serversControls: View = rootView.findViewById(R.id.serversControls)
    @JvmField val configStatusLayout: View = rootView.findViewById(R.id.configStatusLayout)
    @JvmField val configStatusText: TextView = rootView.findViewById(R.id.configStatusText)
    @JvmField val configProgress: View = rootView.findViewById(R.id.configProgress)
    @JvmField val configErrorView: View = rootView.findViewById(R.id.configErrorView)

    override fun getRoot() = rootView
}
