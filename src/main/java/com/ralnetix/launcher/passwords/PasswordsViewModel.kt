/*
 * Keeps the passwords screen's state across configuration changes: the prefs handle, the save
 * switch starting on, the working list with a second list beside it, and the adapter.
 */
package com.ralnetix.launcher.passwords

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import passwordlist.PasswordsAdapter

/** The account passwords screen's state, loaded once from the "Saved" prefs by the fragment. */
class PasswordsViewModel(application: Application) : AndroidViewModel(application) {
    var prefs: SharedPreferences? = null
    val savePasswords = MutableLiveData(true)
    /**
     * PasswordItemHandler and PasswordsClickListener change this list and the adapter's items
     * together, so the indexes stay aligned.
     */
    var passwords = arrayListOf<String>()
    var passwordsCopy = arrayListOf<String>()
    var adapter: PasswordsAdapter? = null
}
