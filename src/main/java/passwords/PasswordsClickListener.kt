/*
 * Add flow for passwords: a dialog with a plain text field whose positive button passes the text
 * to add. add appends the password to the view model and the adapter together, connects the list
 * on the first password, shows the list and sends the new list.
 */
package passwords

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.passwords.CopyPasswordHandler
import app.passwords.PasswordEntry
import com.ralnetix.launcher.R
import com.ralnetix.launcher.passwords.AccountPasswordsFragment

/** The add button (type 0): asks for a password, adds it to the list and sends the new list. */
class PasswordsClickListener(private val type: Int, private val fragment: AccountPasswordsFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val input = EditText(view.context)
        AlertDialog.Builder(view.context)
            .setTitle(R.string.new_password)
            .setView(input)
            .setPositiveButton(R.string.add) { _, _ -> add(input.text.toString()) }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    fun add(password: String) {
        // Only empty input is ignored; text made only of spaces is still added.
        if (password.isEmpty()) return
        val model = fragment.viewModelOld
        // The view model's adapter must already be set; if it is null, this throws.
        val adapter = model.adapter!!
        model.passwords.add(password)
        adapter.items.add(PasswordEntry(password))
        // The new row is the last one: with three entries after the add, row 2 is inserted.
        adapter.notifyItemInserted(adapter.items.size - 1)
        val list = fragment.binding.accountPasswordsRecyclerView
        // The list is wired in onViewCreated only when passwords were saved; the first one wires it here.
        if (list.adapter == null) {
            adapter.copyHandler = CopyPasswordHandler(fragment)
            adapter.itemHandler = PasswordItemHandler(adapter, fragment)
            list.layoutManager = LinearLayoutManager(fragment.requireContext())
            list.adapter = adapter
        }
        // Made visible on every add, which also undoes the INVISIBLE that PasswordItemHandler sets
        // when the list empties.
        list.visibility = View.VISIBLE
        fragment.binding.savePasswordTextView.visibility = View.GONE
        // Sent after the local update, so the result carries the list that includes the new
        // password.
        sendPasswords(fragment)
    }
}
