/*
 * Keeps a list of nicknames, stored as a JSON string array under "Nicks" in the "Saved"
 * preferences and shown through an ArrayAdapter that wraps that same list. init must run before
 * saveNicks or refreshAdapter, because both dereference the prefs and adapter that it creates.
 * Loading happens only once, since later calls find prefs already set. The current nickname is
 * passed through sanitizeNick and kept in nickData.
 */
package com.ralnetix.launcher.nicks

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.widget.ArrayAdapter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ralnetix.launcher.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.nicklist.NickAdapter

class NicksViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        // Spaces become underscores; underscores inside the nick are shown as spaces again,
        // while leading and trailing '_' / '+' runs are kept as they are.
        @JvmStatic
        fun sanitizeNick(input: String): String {
            val replaced = input.replace(' ', '_')
            // Example: " a b_" becomes "_a_b_", which splits into "_", "a_b" and "_", so the
            // result is "_a b_".
            val match = Regex("(^[_+]*)(.*?)([_+]*$)").find(replaced)!!
            return match.groupValues[1] + match.groupValues[2].replace('_', ' ') + match.groupValues[3]
        }
    }

    var prefs: SharedPreferences? = null
    @JvmField val nickData = MutableLiveData("")

    var adapter: ArrayAdapter<String>? = null

    @JvmField var nicks = arrayListOf<String>()

    @JvmField var nickCopy = arrayListOf<String>()

    @JvmField var helper: NickAdapter? = null

    fun init() {
        if (prefs == null) {
            prefs = getApplication<Application>().getSharedPreferences("Saved", Context.MODE_PRIVATE)
            // A nickname stored under the single "NickName" key becomes the current nickname
            // value; it is not added to nicks.
            val old = prefs!!.getString("NickName", null)
            if (old != null) {
                addNick(old)
            }

            val saved = prefs!!.getString("Nicks", null)
            if (saved != null) {
                nicks = Gson().fromJson(
                    saved, object : TypeToken<ArrayList<String>>() {}.type
                )
                // nickCopy is a separate list, so later changes to nicks through the adapter leave
                // it unchanged.
                nickCopy = ArrayList(nicks.toList())
            }
            // The adapter holds the nicks list itself rather than a copy, which is why
            // refreshAdapter copies the entries before it clears the adapter.
            adapter = ArrayAdapter(
                getApplication<Application>().applicationContext,
                R.layout.nick_list_item,
                R.id.mcNick,
                nicks
            )
        }
        if (helper == null) {
            helper = NickAdapter()
        }
    }

    fun addNick(text: String) {
        nickData.value = sanitizeNick(text)
    }

    fun saveNicks() {
        val editor = prefs!!.edit()
        editor.putString("Nicks", Gson().toJson(nicks))
        // apply queues the write in the background, so the stored JSON may lag briefly behind
        // nicks.
        editor.apply()
    }

    fun refreshAdapter() {
        // The adapter wraps nicks itself, so clearing it clears nicks: the entries are copied first.
        val kept = ArrayList(nicks)
        adapter!!.clear()
        adapter!!.addAll(kept)
        adapter!!.notifyDataSetChanged()
    }
}
