/*
 * Second tutorial page. The base class inflates fragment_tutorial_2 and dims every icon; onStart
 * then returns the tasks and task-kill icons to full opacity and starts the phone frame animation.
 */
package jp.co.alvador.trimtab_android.fragment.tutorial

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import jp.co.alvador.trimtab_android.AppIds
import jp.co.alvador.trimtab_android.R

class TutorialPage2Fragment : BaseTutorialFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_tutorial_2

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // img_tasksとimg_taskkillを不透明に戻す
        requireView().findViewById<ImageView>(AppIds.MenuIds.img_tasks).apply {
            alpha = 1f
        }
        // The alpha goes back to 1f even on the free version, but the icon stays GONE there.
        requireView().findViewById<ImageView>(AppIds.MenuIds.img_taskkill).apply {
            alpha = 1f
        }

        requireView().findViewById<ImageView>(AppIds.MenuIds.img_phone).let {
            (it.drawable as AnimationDrawable).start()
        }
    }
}
