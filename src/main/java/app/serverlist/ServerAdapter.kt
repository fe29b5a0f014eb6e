/*
 * Server list adapter with a single selection: setSelectedPosition rebinds the old and the new row
 * so only one is drawn selected, and a tap both moves the selection and reports the position to
 * selectListener.
 */
package app.serverlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnetix.launcher.R

/** A server row: its name and the icon chosen by its address. */
class ServerItem(@JvmField val name: String, @JvmField val icon: Int)

/** The server list: one row selected; a tap selects the row and hands its position to selectListener. */
class ServerAdapter : RecyclerView.Adapter<ServerAdapter.Holder>() {

    @JvmField val items = ArrayList<ServerItem>()
    var selectListener: Function1<Int, Any?>? = null
    /**
     * NO_POSITION (-1) means no row is selected.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.server_icon)
        val name: TextView = view.findViewById(R.id.server_name)
    }

    /**
     * Out-of-range positions are stored but refresh no row; for example, moving the selection from
     * 2 to 5 in eight rows rebinds exactly rows 2 and 5.
     */
    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (old in items.indices) notifyItemChanged(old)
        if (position in items.indices) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.server_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.icon.setImageResource(item.icon)
        // The selection is shown only through the row view's selected state.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            // If the tap comes while the row is being laid out, this is NO_POSITION, which clears
            // the selection and is still passed to the listener.
            val tapped = holder.bindingAdapterPosition
            setSelectedPosition(tapped)
            selectListener?.invoke(tapped)
        }
    }
}
