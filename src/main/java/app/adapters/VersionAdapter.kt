/*
 * Binds each VersionItem in items to one inflated item_version row. The label comes from a string
 * resource id and the value is plain text. The row count is the list's size, so after items is
 * replaced the adapter must be notified before the list redraws.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmelia.eru.R
import model.VersionItem

/** The main screen's version list (item_version rows: the label's text and the value). */
class VersionAdapter(@JvmField var items: List<VersionItem>) : RecyclerView.Adapter<VersionAdapter.Row>() {

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout missing either view fail when the row is created, not later when
         * it is bound.
         */
        val label: TextView = view.findViewById(R.id.versionLabel)!!
        val value: TextView = view.findViewById(R.id.versionValue)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_version, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        // setText with an Int treats it as a string resource id, so labelId must name an existing
        // string.
        holder.label.setText(item.labelId)
        holder.value.text = item.value
    }

    override fun getItemCount(): Int = items.size
}
