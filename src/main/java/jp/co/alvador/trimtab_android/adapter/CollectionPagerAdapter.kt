/*
 * Splits the given collections into pages of six and builds each ViewPager page by inflating a
 * page layout and filling its six numbered item slots. Each slot shows the collection's image,
 * name and the count read from CollectionModel, or a "???" placeholder when the count is zero.
 * Tapping an owned collection passes it to the listener. The groups are built once in init, before
 * the pager asks for a count. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * rebuilds every page and re-reads the counts.
 */
package jp.co.alvador.trimtab_android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.value.Collection
import jp.co.alvador.trimtab_android.model.CollectionModel

/**
 * コレクション図鑑ViewPagerアダプター
 */
class CollectionPagerAdapter(
        private var context: Context,
        collections: Array<Collection>,
        private var listener: OnClickCollectionListener): PagerAdapter() {
    /** コレクション群リスト */
    private var collectionGroups: MutableList<MutableList<Collection>>

    /** 1ページあたりに表示できるコレクションの数 */
    companion object {
        // For example, 14 collections become groups of 6, 6 and 2, which gives three pages.
        private const val COLLECTION_COUNT_PER_GROUP = 6
    }

    /**
     * リストクリックリスナー
     */
    interface OnClickCollectionListener {
        fun onClickCollection(collection: Collection)
    }

    /**
     * コンストラクタ
     */
    init {
        this.collectionGroups = mutableListOf()

        // An empty array produces no groups, so the pager shows zero pages.
        initCollectionGroups(collections)
    }

    /**
     * collectionGroups初期化
     */
    private fun initCollectionGroups(collections: Array<Collection>) {
        var group = mutableListOf<Collection>()
        collectionGroups = mutableListOf()

        for (collection in collections) {
            group.add(collection)

            // A group is closed once it holds exactly six items, and a fresh list starts for the
            // next item.
            if (group.size == COLLECTION_COUNT_PER_GROUP) {
                collectionGroups.add(group)

                group = mutableListOf()
            }
        }

        // Keeps the trailing partial group, such as the last 2 of 14, and skips it when the count
        // divides evenly.
        if (group.size > 0) {
            collectionGroups.add(group)
        }
    }

    /**
     * アイテムのポジション取得
     * (notifyDataSetChangedした場合アダプタ内から該当View一旦削除)
     */
    override fun getItemPosition(`object`: Any): Int {
        // Reporting every page as gone makes the ViewPager destroy and re-create all pages on
        // notifyDataSetChanged, so the counts shown stay current.
        return POSITION_NONE;
    }

    /**
     * ページの生成
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val group = collectionGroups[position]
        // The page is inflated without a parent and attached to the container further down, after
        // its slots are filled.
        val groupView = LayoutInflater.from(context).inflate(R.layout.view_collection_page, null)

        (0 until COLLECTION_COUNT_PER_GROUP).forEach { i ->
            val itemViewId = getCollectionItemViewId(i)
            // Slots are found by the resource name "view_collection_item_" plus the index, so the
            // page layout needs ids for indices 0 through 5.
            val itemView = groupView.findViewById<View>(itemViewId)

            // On a page with 2 collections, slots 2 to 5 are hidden with INVISIBLE, which keeps
            // their space so the grid does not reflow.
            if (i >= group.size) {
                itemView.visibility = View.INVISIBLE

            } else {
                val collection = group[i]

                // コレクション画像設定・クリックリスナー登録
                val imgCollection = itemView.findViewById<ImageView>(R.id.img_collection)
                val textCollectionName = itemView.findViewById<TextView>(R.id.txt_collection_name)
                val textCollectionCount = itemView.findViewById<TextView>(R.id.txt_collection_count)
                val count = CollectionModel.getInstance().getCount(context, collection)

                // An unowned collection gets no click listener, so tapping it does nothing.
                if (count == 0) {
                    imgCollection.setImageResource(collection.getUnknownImageResource(context))
                    textCollectionName.text = "???"
                    textCollectionCount.text = ""

                } else {
                    imgCollection.setImageResource(collection.getImageResource(context))
                    textCollectionName.text = collection.getName(context)
                    textCollectionCount.text = "x${count}"

                    itemView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            listener.onClickCollection(collection)
                        }
                    })
                }

                // Returning true consumes the long press, so no further long-click handling runs
                // for the slot.
                itemView.setOnLongClickListener(object: View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        return true
                    }
                })
            }
        }

        container.addView(groupView);

        return groupView
    }

    /**
     * ページの削除
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View);
    }

    /**
     * ページビューが生成されたオブジェクトと関連しているか
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // page to its view.
        return view === `object` as View
    }

    /**
     * ページ数
     */
    override fun getCount(): Int {
        return collectionGroups.size
    }

    private fun getCollectionItemViewId(index: Int): Int {
        return context.getResources().getIdentifier("view_collection_item_" + index, "id", context.getPackageName());
    }
}
