/*
 * Shows details of one installed app: its icon, label, point value and three rows of stars, with
 * buttons to uninstall it or to close. create stores the package name and a parcelable AppRating
 * in the arguments. onCreateView reads them, looks the app up through PackageManager, picks the
 * background from CellType for the rating, and fills the NumberView and the stars. The package
 * name is kept in a field so that onClickDelete can later hand it to the system uninstall screen.
 * A missing rating is shown as unknown, with every star off.
 */
package jp.co.alvador.trimtab_android.dialog

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.entity.AppRating
import jp.co.alvador.trimtab_android.model.SoundManager
import jp.co.alvador.trimtab_android.character.CellType
import jp.co.alvador.trimtab_android.view.NumberView

class UninstallDetailDialogFragment : DialogFragment() {

    companion object {

        /** 最大のスターの数  */
        private val MAX_STARS = 4

        /** キーパラメータ: パッケージ名  */
        private val ARGS_KEY_PACKAGE_NAME = "package_name"

        /** キーパラメータ: データ評価  */
        private val ARGS_KEY_RATING = "rating"

        /**
         * インスタンスを生成します。
         *
         * @param packageName パッケージ名
         * @param appRating   データ評価
         * @return フラグメント
         */
        fun create(packageName: String, appRating: AppRating): UninstallDetailDialogFragment {

            val args = Bundle()
            args.putString(ARGS_KEY_PACKAGE_NAME, packageName)
            args.putParcelable(ARGS_KEY_RATING, appRating)

            val fragment = UninstallDetailDialogFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Set in onCreateView and read later in onClickDelete; it is null until the view is created.
     */
    private var packageName: String? = null

    /**
     * スターの表示を行います。
     *
     * @param v      ルートとなるビュー
     * @param rating データ評価
     */
    private fun showStars(v: View, rating: AppRating?) {

        // With no rating, each group is filled with 0, which turns all its stars off.
        if (rating == null) {
            fillStars(v.findViewById<View>(AppIds.MenuIds.stars_storage) as ViewGroup, 0f)
            fillStars(v.findViewById<View>(AppIds.MenuIds.stars_usage) as ViewGroup, 0f)
            fillStars(v.findViewById<View>(AppIds.MenuIds.stars_popularity) as ViewGroup, 0f)

        } else {
            fillStars(v.findViewById<View>(AppIds.MenuIds.stars_storage) as ViewGroup, rating.storage)
            fillStars(v.findViewById<View>(AppIds.MenuIds.stars_usage) as ViewGroup, rating.usage)
            fillStars(v.findViewById<View>(AppIds.MenuIds.stars_popularity) as ViewGroup, rating.popularity)
        }
    }

    /**
     * スターの点灯状態を反映します。
     *
     * @param group グループビュー
     * @param count 点灯させるスターの数
     */
    private fun fillStars(group: ViewGroup, count: Float) {

        // A star at index i is on when count exceeds i, so fractional counts round up. For
        // example, a count of 2.5 lights indices 0, 1 and 2 and leaves 3 and 4 off, and a count of
        // 0 leaves all stars off. Each child must be an ImageView or the cast throws.
        for (i in 0 .. MAX_STARS) {

            val imageStars = group.getChildAt(i) as ImageView
            imageStars.setImageResource(if (count > i) R.drawable.img_star_on else R.drawable.img_star_off)
        }
    }

    /**
     * 「削除」が選択された時の処理です。
     */
    private fun onClickDelete() {

        // [サウンド]
        SoundManager.getInstance().play(activity, R.raw.forward)

        // アンインストールを実行
        val uri = Uri.fromParts("package", packageName, null)
        // Uri.fromParts builds a package: URI for the stored name, and ACTION_DELETE asks the
        // system to show its uninstall prompt for that package. The dialog then closes at once,
        // without waiting for the user's choice.
        startActivity(Intent(Intent.ACTION_DELETE, uri))

        dismiss()
    }

    /**
     * 「閉じる」が選択された時の処理です。
     */
    private fun onClickClose() {

        // [サウンド]
        SoundManager.getInstance().play(activity, R.raw.cell)

        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)!!

        // [ウィンドウ]
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own background, set from CellType in
        // onCreateView, serve as the dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_uninstall_detail, container, false)

        // [引数取得]
        val args = arguments!!
        this.packageName = args.getString(ARGS_KEY_PACKAGE_NAME)

        // [デバイス依存リソース]
        val activity = activity!!
        val packageManager = activity.packageManager

        // アプリ情報
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            // The catch only prints the stack trace, so the icon and label keep their layout
            // defaults while the rest of the dialog is still filled.
            val app = packageManager.getApplicationInfo(packageName!!, PackageManager.GET_META_DATA)

            // アプリアイコン
            val img_icon = view.findViewById<View>(AppIds.MenuIds.img_icon) as ImageView
            img_icon.setImageDrawable(app.loadIcon(packageManager))

            // アプリ名
            val txt_label = view.findViewById<View>(AppIds.MenuIds.txt_label) as TextView
            txt_label.text = app.loadLabel(packageManager)

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        // [画像設定]
        val rating = args.getParcelable<AppRating>(ARGS_KEY_RATING)
        // The cell type chosen from the rating, including a null rating, decides which detail
        // background resource is used.
        val cellType = CellType.fromRating(rating)

        view.setBackgroundResource(cellType.getDetailBackgroundResourceId(activity))

        // A null rating puts the NumberView into its unknown state instead of showing a value.
        if (rating == null) {

            // 知りません
            val number = view.findViewById<View>(AppIds.MenuIds.number_point) as NumberView
            number.setIsUnknown(true)

        } else {
            val number = view.findViewById<View>(AppIds.MenuIds.number_point) as NumberView
            number.setIsUnknown(false)

            // べき乗表記
            number.value = rating.point
        }

        // スター
        showStars(view, rating)

        // [イベントリスナー]

        // ゴミ箱
        view.findViewById<View>(AppIds.MenuIds.btn_uninstall_delete).setOnClickListener { v -> this@UninstallDetailDialogFragment.onClickDelete() }

        // 閉じる
        view.findViewById<View>(AppIds.MenuIds.btn_close).setOnClickListener { v -> this@UninstallDetailDialogFragment.onClickClose() }

        return view
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
