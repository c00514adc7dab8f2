package no.meldenia.members.view.list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A list of items of different kinds: each item names its row layout and fills the row's view.
 */
class ItemListAdapter(context: Context) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {

    interface Item {
        val layoutId: Int

        fun bind(view: View)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val inflater = LayoutInflater.from(context)
    private val items = mutableListOf<Item>()

    fun addItem(item: Item) {
        items.add(item)
        /**
         * Items are only appended, so only the new last row is announced.
         */
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount(): Int = items.size

    // The row layout is the view type, so rows of one kind are recycled among themselves.
    override fun getItemViewType(position: Int): Int = items[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(inflater.inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A recycled view keeps the previous item's state, so bind must set everything the row
        // shows.
        items[position].bind(holder.itemView)
    }
}
