/*
 * Acts as a (PasswordEntry) -> Unit callback that copies the entry's value to the clipboard as
 * plain text, then pops the fragment's back stack.
 */
package app.passwords

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.navigation.fragment.findNavController
import com.ralnetix.launcher.passwords.AccountPasswordsFragment

class CopyPasswordHandler(f: AccountPasswordsFragment) :
    Function1<PasswordEntry, Unit> {
    override fun invoke(password: PasswordEntry) {
        // Needs the fragment to be attached, because a null context makes the cast to
        // ClipboardManager fail.
        val clipboard = (fragment.context?.applicationContext?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        val clip = ClipData.newPlainText("text", password.value)
        clipboard.setPrimaryClip(clip)
        fragment.findNavController().popBackStack()
    }

    private val fragment: AccountPasswordsFragment

    init {
        fragment = f
    }
}
