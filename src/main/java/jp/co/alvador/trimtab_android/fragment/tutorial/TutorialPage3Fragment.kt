/*
 * Third tutorial page. After the base class dims every icon, onStart brings view_weight and the
 * uninstall icon back to full opacity. It then starts the phone frame animation, so this page
 * highlights the weight and uninstall features.
 */
package jp.co.alvador.trimtab_android.fragment.tutorial

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.R

/**
 * チュートリアルページ3
 */
class TutorialPage3Fragment : BaseTutorialFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_tutorial_3

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // view_weightとimg_uninstallを不透明に戻す
        requireView().findViewById<RelativeLayout>(AppIds.MenuIds.view_weight).apply {
            alpha = 1f
        }
        requireView().findViewById<ImageView>(AppIds.MenuIds.img_uninstall).apply {
            alpha = 1f
        }

        // onStart runs again each time the page becomes visible, but AnimationDrawable.start()
        // does nothing while the animation is already running.
        requireView().findViewById<ImageView>(AppIds.MenuIds.img_phone)!!.let {
            (it.drawable as AnimationDrawable).start()
        }
    }
}
