/*
 * Shows an animated character in an optional ImageView and chooses its animation from three
 * inputs: a pre-eating flag, whether the device is charging, and a level derived from the task
 * count and a point score. Temporary animations for a click or for eating replace the image for
 * the sum of their frame durations. While one is showing, regular updates are ignored; a posted
 * task then restores the regular image and calls an optional callback. Battery change broadcasts,
 * received between onResume and onPause, re-run the update so the charging image follows the plug
 * state. The character type comes from SettingModel.
 */
package jp.co.alvador.trimtab_android.activity.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.BatteryManager
import android.os.Handler
import android.widget.ImageView
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.activity.BaseActivity
import jp.co.alvador.trimtab_android.model.SettingModel

class CharacterComponent(activity: BaseActivity, private val imageCharacter: ImageView?) :
    BaseActivityComponent(activity) {

    interface AnimationCallback {
        fun onFinishedAnimation()
    }

    /**
     * taskCount and point feed calculateCharacterType.
     */
    private var taskCount = 0
    private var point = 0
    private var isPreEating = false
    private var isShowingTempImage = false
    /**
     * Created without a Looper, so restore tasks run on the thread that constructed this
     * component.
     */
    private val handler = Handler()

    /**
     * Any battery change triggers a full update, which lets the charging image appear or
     * disappear.
     */
    private val batteryChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateCharacter()
        }
    }

    fun setPoint(point: Int) {
        this.point = point
        updateCharacter()
    }

    fun setIsPreEating(isPreEating: Boolean) {
        // Does not redraw; the flag takes effect on the next updateCharacter call.
        this.isPreEating = isPreEating
    }

    fun setTaskCount(taskCount: Int) {
        this.taskCount = taskCount
        updateCharacter()
    }

    override fun onResume() {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        activity.registerReceiver(batteryChangedReceiver, filter)
    }

    override fun onPause() {
        activity.unregisterReceiver(batteryChangedReceiver)
    }

    /**
     * Sums the per-frame durations; three frames of 100 ms give 300 ms, and zero frames give 0.
     */
    private fun calculateAnimationDurationMillis(drawable: AnimationDrawable): Long {
        val numFrames = drawable.numberOfFrames
        var total: Long = 0
        for (i in 0 until numFrames) {
            total += drawable.getDuration(i).toLong()
        }
        return total
    }

    private fun updateCharacterTemporarily(
        drawableResId: Int,
        callback: AnimationCallback? = null
    ) {
        if (imageCharacter == null) {
            return
        }
        // Set before the image change so that updateCharacter calls from setters or battery
        // broadcasts during the animation are ignored.
        isShowingTempImage = true
        imageCharacter.setImageResource(drawableResId)
        // The resource must inflate to an AnimationDrawable, otherwise this cast throws.
        val animationDrawable = imageCharacter.drawable as AnimationDrawable
        animationDrawable.start()

        // Cancels a pending restore from an earlier temporary animation so it cannot end this one
        // early; the callback of the cancelled animation is never called.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // The flag is cleared before updateCharacter, otherwise the restore would be ignored.
            isShowingTempImage = false
            updateCharacter()
            callback?.onFinishedAnimation()
        }, calculateAnimationDurationMillis(animationDrawable))
    }

    fun showClickedCharacterTemporarily() {
        val context = activity.applicationContext
        val model = SettingModel.getInstance()
        val type = model[context].character
        updateCharacterTemporarily(type.getClickedDrawableResId(context))
    }

    @JvmOverloads
    fun showEatingCharacterTemporarily(callback: AnimationCallback? = null) {
        val context = activity.applicationContext
        val model = SettingModel.getInstance()
        val type = model[context].character
        updateCharacterTemporarily(type.getInstalledDrawableResId(context), callback)
    }

    /**
     * タスク数とポイントからキャラクター画像の種類 (0〜3) を求める
     */
    private fun calculateCharacterType(): Int {
        val taskCountType = when {
            // Task levels: 2 or fewer gives 1, 3 gives 2, 4 gives 3, more gives 4.
            taskCount <= THRESHOLD_TASK_LOW -> 1
            taskCount <= THRESHOLD_TASK_MEDIUM -> 2
            taskCount <= THRESHOLD_TASK_HIGH -> 3
            else -> 4
        }
        val pointType = when {
            // Point levels: up to 70 gives 1, 71 to 90 gives 2, 91 to 110 gives 3, above 110 gives
            // 4.
            point <= THRESHOLD_POINT_LOW -> 1
            point <= THRESHOLD_POINT_MEDIUM -> 2
            point <= THRESHOLD_POINT_HIGH -> 3
            else -> 4
        }
        // Integer division averages the two levels, giving 0 to 3; e.g. 3 tasks (2) and 100 points
        // (3) give 5 / 2 - 1 = 1.
        return (taskCountType + pointType) / 2 - 1
    }

    private val isCharging: Boolean
        get() {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver registers nothing and returns the last ACTION_BATTERY_CHANGED
            // broadcast, or null if none is available.
            val intent: Intent? = activity.registerReceiver(null, filter)
            if (intent != null) {
                val status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                // Only AC and USB count as charging; other plug types and the -1 default give
                // false.
                return status == BatteryManager.BATTERY_PLUGGED_AC ||
                        status == BatteryManager.BATTERY_PLUGGED_USB
            }
            return false
        }

    fun updateCharacter() {
        if (imageCharacter == null || isShowingTempImage) {
            return
        }
        val context = activity.applicationContext
        val model = SettingModel.getInstance()
        val type = model[context].character
        // Pre-eating takes precedence over charging, which takes precedence over the task and
        // point level.
        when {
            isPreEating -> {
                imageCharacter.setImageResource(
                    type.getRecommendedDrawableResId(context)
                )
            }
            isCharging -> {
                imageCharacter.setImageResource(
                    R.drawable.character_charging
                )
            }
            else -> {
                val imageResId = when (calculateCharacterType()) {
                    0 -> type.getDrawable00ResId(context)
                    1 -> type.getDrawable01ResId(context)
                    2 -> type.getDrawable02ResId(context)
                    else -> type.getDrawable03ResId(context)
                }
                imageCharacter.setImageResource(imageResId)
            }
        }
        // Every chosen resource must be an AnimationDrawable; it is started so the regular image
        // animates too.
        val animationDrawable = imageCharacter.drawable as AnimationDrawable
        animationDrawable.start()
    }

    companion object {
        // ポイントの閾値
        private const val THRESHOLD_POINT_LOW = 70
        private const val THRESHOLD_POINT_MEDIUM = 90
        private const val THRESHOLD_POINT_HIGH = 110
        // タスク数の閾値
        private const val THRESHOLD_TASK_LOW = 2
        private const val THRESHOLD_TASK_MEDIUM = 3
        private const val THRESHOLD_TASK_HIGH = 4
    }
}
