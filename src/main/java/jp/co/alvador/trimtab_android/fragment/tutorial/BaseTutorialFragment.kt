/*
 * Builds the common view for every tutorial page. Each subclass names its layout through
 * getLayoutId, and onCreateView inflates that layout. It then starts the character frame animation
 * and dims the menu icons to one shared alpha. When Premium.isPremium() returns false, it also
 * hides the task-kill icon. Subclasses raise their featured icons back to full opacity in onStart,
 * which runs after onCreateView, so the dimming done here always comes first.
 */
package jp.co.alvador.trimtab_android.fragment.tutorial

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.util.Premium

/**
 * チュートリアルページの共通基底Fragment
 */
abstract class BaseTutorialFragment : Fragment() {

    /**
     * The layout must contain img_character with an AnimationDrawable, plus the menu views that
     * onCreateView looks up, because those lookups and the cast expect them.
     */
    protected abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)

        // キャラクターアニメーションの開始
        (view.findViewById<ImageView>(AppIds.MenuIds.img_character)!!.drawable as AnimationDrawable).start()

        // 全アイコンのalphaを30%に統一
        view.findViewById<ImageView>(AppIds.MenuIds.img_tasks).alpha = ALPHA
        view.findViewById<RelativeLayout>(AppIds.MenuIds.view_weight).alpha = ALPHA
        view.findViewById<ImageView>(AppIds.MenuIds.img_taskkill).alpha = ALPHA
        view.findViewById<ImageView>(AppIds.MenuIds.img_uninstall).alpha = ALPHA
        view.findViewById<ImageView>(AppIds.MenuIds.img_collection).alpha = ALPHA

        // img_purchaseがあれば同じalphaを適用
        view.findViewById<ImageView>(AppIds.MenuIds.img_purchase)?.alpha = ALPHA

        // 無料版の場合はタスクキルアイコンを非表示
        if (!Premium.isPremium()) {
            // This runs after the alpha pass, so on the free version the task-kill icon is gone
            // whatever alpha it was given.
            hideTaskKillIcon(view)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * タスクキルアイコンを非表示にする（無料版用）
     */
    private fun hideTaskKillIcon(view: View) {
        // anchor_weightがある場合は非表示
        view.findViewById<View>(AppIds.MenuIds.anchor_weight)?.visibility = View.GONE

        // タスクキルアイコンを非表示
        view.findViewById<ImageView>(AppIds.MenuIds.img_taskkill).apply {
            visibility = View.GONE
        }
    }

    companion object {
        /**
         * 0.3f draws the icons a page does not feature at 30% opacity.
         */
        private val ALPHA = 0.3f
    }
}
