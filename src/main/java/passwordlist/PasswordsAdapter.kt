/*
 * Adapter over the saved passwords, filled directly by its owners; each row shows its value and
 * reports a tap with its entry, and the remove button with its current position, through callbacks
 * set after construction.
 */
package passwordlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.passwords.PasswordEntry
import com.ralnetix.launcher.R

/** The account passwords list: a tap hands the password to copyHandler, the remove button its index to itemHandler. */
class PasswordsAdapter : RecyclerView.Adapter<PasswordsAdapter.Holder>() {

    /**
     * Kept in the same order as the view model's passwords list, because removals use one index
     * for both.
     */
    val items = ArrayList<PasswordEntry>()
    var copyHandler: ((PasswordEntry) -> Unit)? = null
    var itemHandler: ((Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.password_text)
        val remove: View = view.findViewById(R.id.password_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.password_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.value
        holder.itemView.setOnClickListener { copyHandler?.invoke(item) }
        // The position is read at click time because positions shift after removals; it is
        // NO_POSITION (-1) while the row is being removed.
        holder.remove.setOnClickListener { itemHandler?.invoke(holder.bindingAdapterPosition) }
    }
}
