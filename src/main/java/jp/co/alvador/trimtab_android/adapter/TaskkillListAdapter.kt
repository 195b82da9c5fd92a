/*
 * Backs a ListView of app entries, each showing an icon, a label and a stop button. The adapter
 * also records which package names are marked as killed. A tap on the stop button passes the
 * package name and process pid to the activity's onClickKill. setKilled adds a package to the
 * killed set and refreshes the list, and updateItems swaps in a new list and clears that set. Row
 * views are recycled through a ViewHolder stored in the view's tag.
 */
package jp.co.alvador.trimtab_android.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.TaskkillActivity
import jp.co.alvador.trimtab_android.entity.AppProcess

/**
 * Adapter class for the task kill list
 */
class TaskkillListAdapter(
        private val activity: TaskkillActivity,
        private var items: List<Item>) : BaseAdapter() {

    /**
     * Packages marked killed since the last updateItems. It is only checked with contains, so
     * duplicate entries make no difference.
     */
    private val killedPackageNames: MutableList<String> = mutableListOf()

    /**
     * utility class
     * Item in ListView
     */
    class Item(
            val packageName: String,
            val icon: Drawable,
            val label: String,
            val appProcess: AppProcess)

    /**
     * utility class
     * View in ListView
     */
    internal class ViewHolder(val view: View) {
        fun bindAppData(item: Item, killedPackageNames: List<String>, activity: TaskkillActivity) {
            view.findViewById<ImageView>(R.id.img_icon).setImageDrawable(item.icon)

            view.findViewById<TextView>(R.id.txt_label).also {
                it.text = item.label
            }

            // A killed row shows the stopped marker and disables the stop button, so the same app
            // cannot be stopped again from this row.
            if (killedPackageNames.contains(item.packageName)) {
                view.findViewById<ImageView>(R.id.img_task_stopped).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.btn_task_stop).isEnabled = false

            } else {
                view.findViewById<ImageView>(R.id.img_task_stopped).visibility = View.GONE
                view.findViewById<ImageView>(R.id.btn_task_stop).isEnabled = true

                // The listener is only set on the enabled branch. On a recycled row, an earlier
                // listener stays attached while the button is disabled.
                view.findViewById<ImageView>(R.id.btn_task_stop).setOnClickListener {
                    activity.onClickKill(item.packageName, item.appProcess.pid)
                }
            }
        }
    }

    /**
     * Append packageName to killedPackageNames so that app can be determined as killed
     */
    fun setKilled(packageName: String) {
        this.killedPackageNames.add(packageName)

        notifyDataSetChanged()
    }

    fun updateItems(items: List<Item>) {
        this.items = items
        // Clearing the set stops kill marks from the previous list from carrying over to rows in
        // the new one.
        this.killedPackageNames.clear()

        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * The row id is just the position, so ids do not follow an item when the list is replaced.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val vh: ViewHolder

        if (convertView === null) {
            val layoutInflater = LayoutInflater.from(activity)
            view = layoutInflater.inflate(R.layout.view_taskkill_item, parent, false)
            vh = ViewHolder(view)
            // The holder is kept in the tag so that a recycled convertView reuses it instead of
            // being set up again.
            view.tag = vh

        } else {
            view = convertView
            vh = convertView.tag as ViewHolder
        }

        // getItem returns Any, so the result is cast back to Item before binding.
        val item = getItem(position) as Item
        vh.bindAppData(item, killedPackageNames, activity)

        return view
    }
}
