/*
 * Shows a dialog for one collection item, with its image, its tip text and an animated NEW badge
 * when the item was just obtained. create packs the collection, theme and new flag into the
 * fragment arguments. onCreateDialog parses them back into fields and themes the window.
 * onCreateView runs after it in the fragment lifecycle, reads those fields to fill the inflated
 * layout, and wires the back button to play a sound and dismiss.
 */
package jp.co.alvador.trimtab_android.dialog

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.value.Collection
import jp.co.alvador.trimtab_android.character.Theme

class CollectionGetDialogFragment : DialogFragment() {

    companion object {

        /** キーパラメータ: コレクション名  */
        private val ARGS_KEY_COLLECTION = "collection"

        /** キーパラメータ: テーマ  */
        private val ARGS_KEY_THEME = "theme"

        /** キーパラメータ: 新規取得かを示す状態  */
        private val ARGS_KEY_IS_NEW = "is_new"

        /**
         * インスタンスを生成します。
         *
         * @param collection コレクション
         * @param theme      テーマ
         * @param isNew      新規取得なら true
         * @return フラグメント
         */
        fun create(collection: Collection, theme: Theme, isNew: Boolean): CollectionGetDialogFragment {

            // The values go into the arguments Bundle so they survive the fragment being
            // recreated. The collection and theme travel as their toString text and must parse
            // back with valueOf in onCreateDialog.
            val args = Bundle()
            args.putString(ARGS_KEY_COLLECTION, collection.toString())
            args.putString(ARGS_KEY_THEME, theme.toString())
            args.putBoolean(ARGS_KEY_IS_NEW, isNew)

            val fragment = CollectionGetDialogFragment()
            fragment.arguments = args

            return fragment
        }
    }
    /**
     * Filled in onCreateDialog, which runs before onCreateView; until then they hold null and
     * false.
     */
    private var collection: Collection? = null
    private var theme: Theme? = null
    private var isNew: Boolean = false

    /**
     * 戻るを押した時の処理です。
     */
    private fun onClickBack() {

        // [サウンド]
        SoundManager.getInstance().play(activity, R.raw.collection_back)

        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // [引数取得]
        val args = arguments!!
        // The !! calls throw if the fragment was not built through create, because the arguments
        // or these strings would then be missing.
        val collectionName = args.getString(ARGS_KEY_COLLECTION)!!
        this.collection = Collection.valueOf(collectionName)

        val themeName = args.getString(ARGS_KEY_THEME)!!
        this.theme = Theme.valueOf(themeName)

        this.isNew = args.getBoolean(ARGS_KEY_IS_NEW)

        val dialog = super.onCreateDialog(savedInstanceState)!!

        // [ウィンドウ]
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The window background comes from the theme, resolved against the activity, so the dialog
        // frame follows the chosen theme.
        if (theme != null) {
            dialog.window?.setBackgroundDrawableResource(theme!!.getBackgroundId(activity!!))
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_collection_get, container, false)
        val context = activity!!.getApplicationContext()

        // [デバイス依存リソース]
        val collection = collection
        // The image and tip come from the collection parsed in onCreateDialog. If it is null,
        // these views keep their layout defaults.
        if (collection != null) {

            // コレクション画像
            val collectionImage = ContextCompat.getDrawable(context, collection.getImageId(context))
            val imgCollection = view.findViewById<View>(AppIds.MenuIds.img_collection) as ImageView
            imgCollection.setImageDrawable(collectionImage)

            // テキスト
            val txtCollectionTips = view.findViewById<View>(AppIds.MenuIds.txt_collection_tips) as TextView
            txtCollectionTips.text = collection.getTips(context)
        }
        // [画像設定]

        // NEW表示
        if (isNew) {
            val imgCollectionNew = view.findViewById<View>(AppIds.MenuIds.img_collection_new) as ImageView
            imgCollectionNew.visibility = View.VISIBLE
            // The badge drawable set in the layout must be an AnimationDrawable or this cast
            // throws; start begins its frame animation.
            val animation = imgCollectionNew.drawable as AnimationDrawable
            animation.start()

        } else {

            val imgCollectionNew = view.findViewById<View>(AppIds.MenuIds.img_collection_new) as ImageView
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // between new and repeated items.
            imgCollectionNew.visibility = View.INVISIBLE
        }


        // [イベントリスナ]

        view.findViewById<View>(AppIds.MenuIds.btn_back).setOnClickListener(View.OnClickListener { v -> this@CollectionGetDialogFragment.onClickBack() })

        return view
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
