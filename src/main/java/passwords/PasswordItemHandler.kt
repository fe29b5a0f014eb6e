/*
 * Removes a password by its index from both the adapter and the view model, shows the empty text
 * when none remain, and publishes the new list through sendPasswords, which the add flow also
 * uses.
 */
package passwords

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.ralnetix.launcher.passwords.AccountPasswordsFragment
import passwordlist.PasswordsAdapter

/** The remove button of a password row: drops it and sends the new list to the servers screen. */
class PasswordItemHandler(private val adapter: PasswordsAdapter, private val fragment: AccountPasswordsFragment) :
    Function1<Int, Unit> {

    override fun invoke(position: Int) {
        adapter.items.removeAt(position)
        adapter.notifyItemRemoved(position)
        val passwords = fragment.viewModelOld.passwords
        // Uses the same index as the adapter, which works only because both lists hold the
        // passwords in the same order.
        passwords.removeAt(position)
        // The list is hidden with INVISIBLE rather than GONE, and the add flow makes it visible
        // again.
        if (passwords.isEmpty()) {
            fragment.binding.savePasswordTextView.visibility = View.VISIBLE
            fragment.binding.accountPasswordsRecyclerView.visibility = View.INVISIBLE
        }
        sendPasswords(fragment)
    }
}

/** "AccountPasswordsListener": the servers screen saves the list it carries. */
fun sendPasswords(fragment: AccountPasswordsFragment) {
    // The bundle gets a new ArrayList copy, so later changes to the view model's list do not reach
    // the result that was sent.
    fragment.setFragmentResult(
        "AccountPasswordsListener",
        bundleOf("UpdatePasswordList" to true, "NewPasswordList" to ArrayList(fragment.viewModelOld.passwords))
    )
}
