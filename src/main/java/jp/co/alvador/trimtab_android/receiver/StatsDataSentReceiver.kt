/*
 * Receives the broadcast reporting the result of a log send and passes its integer result code to
 * the logger returned by Application.amplitudeLogger(). The code is forwarded only if three checks
 * pass in order: the action matches, the data string names this app's package, and a "result_code"
 * extra is present.
 */
package jp.co.alvador.trimtab_android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jp.co.alvador.trimtab_android.Application
import jp.co.alvador.trimtab_android.util.Logger

class StatsDataSentReceiver : BroadcastReceiver() {
    /*
    1. Intent.getDataString() が 設定されている(=受け取るPackageの文字列が含まれている)
    2. Intent.getExtra で "result_code" が含まれている("-1"でない)
    3. 上記を満たした場合のみ 処理を通す
     */


    override fun onReceive(context: Context, intent: Intent?) {
        Logger.debug("StatsDataSentReceiver#onReceive")

        if (intent == null) return

        // StatsLogger送信結果の場合のみ処理する
        if (intent.action != ACTION_SENDING_LOGS_EXECUTED) return
        // A null data string skips the whole block, so nothing is sent. The "package:" prefix is
        // removed before comparing, so "package:" plus this app's package name passes.
        intent.dataString?.let {
            // Intent.getDataString() の内容が、受け取る対象であるPackageと異なる場合は処理を通さない
            if (it.replace("package:", "") != context.packageName) return

            // Intentに付加されているExtrasから実行結果がわかるResult Codeを取得
            val SENDING_LOGS_RESULT_CODE = "result_code"
            // The -1 default marks a missing extra, so a sender that explicitly puts -1 is also
            // dropped.
            val resultCode = intent.getIntExtra(SENDING_LOGS_RESULT_CODE, -1)

            // result_code が無い場合 resultCode = -1 となるので、ここで処理を通さない
            if (resultCode == -1) return

            // 条件評価を通過したらAmplitudeLoggerのsend実行
            Logger.debug("StatsDataSentReceiver#onReceive, send event")
            // The cast requires the application context to be this app's Application subclass; any
            // other type throws ClassCastException here.
            val application = context.applicationContext as Application
            application.amplitudeLogger().send(resultCode)
        }
    }

    companion object {

        private const val ACTION_SENDING_LOGS_EXECUTED = "pe.appa.stats.action.SENDING_LOGS_EXECUTED"
    }
}
