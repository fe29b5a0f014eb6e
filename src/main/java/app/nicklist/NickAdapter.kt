/*
 * RecyclerView adapter over a list of saved nicks that its owner fills directly; a row tap reports
 * the whole entry, and the remove button reports the row's current adapter position, through
 * callbacks set after construction.
 */
package app.nicklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnetix.launcher.R

/** A saved nick in the saved-nicks list. */
class NickEntry(@JvmField val name: String)

/** The saved-nicks list: a tap sends the nick back, the remove button drops it. */
class NickAdapter : RecyclerView.Adapter<NickAdapter.Holder>() {

    /**
     * Callers change this list directly and must call the matching notify method themselves.
     */
    @JvmField val items = ArrayList<NickEntry>()
    @JvmField var savedListener: ((NickEntry) -> Unit)? = null
    @JvmField var removeListener: ((Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.nick_text)
        val remove: View = view.findViewById(R.id.nick_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.nick_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.name
        // The entry is captured at bind time, so a tap reports the bound nick even after other
        // rows move.
        holder.itemView.setOnClickListener { savedListener?.invoke(item) }
        // The position is read at click time because the bound position goes stale after removals;
        // it is NO_POSITION (-1) while the row is being removed.
        holder.remove.setOnClickListener { removeListener?.invoke(holder.bindingAdapterPosition) }
    }
}
