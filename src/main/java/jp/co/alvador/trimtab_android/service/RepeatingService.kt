/*
 * Base class for JobIntentService subclasses that rerun their work on a fixed interval. Each
 * handled work item first saves the next run time under the subclass's simple name. It then sets a
 * one-shot RTC_WAKEUP alarm that broadcasts to RepeatingTaskReceiver, and only then runs the
 * subclass action. The alarm's request code, action suffix and "job_id" extra all come from jobId,
 * so each subclass needs a distinct jobId to keep its own alarm.
 */
package jp.co.alvador.trimtab_android.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import jp.co.alvador.trimtab_android.model.TimestampModel
import jp.co.alvador.trimtab_android.receiver.RepeatingTaskReceiver

/**
 * JobIntentServiceの実装を前提とした、定期的に繰り返す処理をハンドルする抽象Serviceクラスです。
 * 前回処理を開始してからintervalMillisだけ経過した後に、サブクラスの定義に従って処理が実行されます。
 */
abstract class RepeatingService : JobIntentService() {

    /**
     * アラームのリクエストコードとactionの識別に使われるIDです。
     */
    protected abstract val jobId: Int
    /**
     * Added to the current wall-clock time in setNext. For example, 60000 schedules the next run
     * one minute after the current one starts.
     */
    protected abstract val intervalMillis: Long

    private fun createAlarmIntent(): PendingIntent {
        val intent = Intent(this, RepeatingTaskReceiver::class.java)
        val id = jobId
        intent.action = "jp.co.alvador.trimtab_android.SCHEDULE_REPEATING_TASK_$id"
        intent.putExtra("job_id", id)
        // The same request code and action yield an equal PendingIntent. Setting it again replaces
        // the earlier alarm rather than adding a second one.
        return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    protected abstract fun doRepeatingAction(intent: Intent)

    protected fun setNext() {
        // Based on wall-clock time, so changing the device clock shifts when the next run fires.
        val timeToSend = System.currentTimeMillis() + intervalMillis

        // 次に実行される時間を保存
        TimestampModel.getInstance().save(this, this.javaClass.simpleName, timeToSend)
        val intent = createAlarmIntent()
        val systemService = this.getSystemService(Context.ALARM_SERVICE)
        val mgr = systemService as AlarmManager
        // 前回呼び出しから一定周期後に繰り返し実行を依頼する
        mgr.set(AlarmManager.RTC_WAKEUP, timeToSend, intent)
    }



    /**
     * Scheduling before the action runs means an exception in doRepeatingAction still leaves the
     * next alarm set.
     */
    override fun onHandleWork(intent: Intent) {
        // AlarmManagerにCallバックを依頼することで、
        // intervalMillis周期で必ずIntentを受け取れるようにした
        setNext()

        // 処理実行
        doRepeatingAction(intent)
    }
}
