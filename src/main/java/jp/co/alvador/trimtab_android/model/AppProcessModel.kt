/*
 * Finds the running third-party apps and maps each package name to an AppProcess that holds its
 * PID. It runs the ps command to map process names to PIDs, and it asks the activity manager which
 * PIDs host running services. It then keeps the installed apps whose process name appears in the
 * ps output and that are not system apps, this app, or service hosts. The loading can run
 * synchronously, or on an io thread with the result handed on the main thread to every registered
 * Observer of the shared singleton.
 */
package jp.co.alvador.trimtab_android.model

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import jp.co.alvador.trimtab_android.R
import jp.co.alvador.trimtab_android.entity.AppProcess
import jp.co.alvador.trimtab_android.util.ApplicationUtil
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class AppProcessModel private constructor() {

    companion object {

        private const val LENGTH_PROCESS_STRINGS = 9
        /**
         * Index 8, the last of the nine whitespace-separated columns a ps line must have to be
         * parsed.
         */
        private const val INDEX_LAST_STRING = LENGTH_PROCESS_STRINGS - 1

        val sInstance: AppProcessModel = AppProcessModel()

        @JvmStatic
        fun getInstance(): AppProcessModel {
            return sInstance
        }

        private fun loadServicePidList(context: Context): List<Int> {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE asks for every running service, not a capped subset.
            val services = manager.getRunningServices(Integer.MAX_VALUE)
            val results = ArrayList<Int>()
            for (service in services) {
                // A PID shared by several services is stored once.
                if (results.contains(service.pid)) {
                    continue
                }
                results.add(service.pid)
            }
            return results
        }

        private fun loadProcessNameAndPidPairs(): Map<String, Int>? {
            val process: Process
            var bufferedReader: BufferedReader? = null
            try {
                process = Runtime.getRuntime().exec("ps")
                bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
                val buf = HashMap<String, Int>()
                var line: String?
                while (true) {
                    line = bufferedReader.readLine()
                    if (line == null) {
                        break
                    }
                    // The line is split on runs of whitespace, so a line with 9 tokens gives the
                    // PID from token 1 and the process name from token 8; lines with any other
                    // token count are skipped.
                    val strings = line.split("[\\s]+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (strings.size != LENGTH_PROCESS_STRINGS) {
                        continue
                    }
                    val packageName = strings[INDEX_LAST_STRING]
                    val pid = strings[1].toInt()
                    // If a process name repeats, the later line's PID overwrites the earlier one.
                    buf.put(packageName, pid)
                }
                // Waits for ps to exit only after its output has been read to the end.
                process.waitFor()
                return buf
            } catch (e: IOException) {
                // A null result tells the caller that the ps output could not be read.
                return null
            } catch (e: InterruptedException) {
                return null
            } finally {
                // Closing in finally releases the reader on success and on every exception path.
                bufferedReader?.run {
                    try {
                        close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun loadTaskDrawable(taskCount: Int): Int {
            // Counts of 5 or more, and negative counts, fall to the last branch; for example 7
            // gives img_home_task_5.
            return when (taskCount) {
                0 -> R.drawable.img_home_task_0
                1 -> R.drawable.img_home_task_1
                2 -> R.drawable.img_home_task_2
                3 -> R.drawable.img_home_task_3
                4 -> R.drawable.img_home_task_4
                else -> R.drawable.img_home_task_5
            }
        }

        /**
         * 7.0未満の端末でのみプロセスキルに対応する

         * @return キルに対応可能かどうか
         */
        fun isAvailable(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        }
    }


    interface Observer {
        fun onLoadedAppProcesses(tasks: Map<String, AppProcess>)
    }

    /**
     * Iteration works on a snapshot, so observers may register or unregister during a callback;
     * registering the same observer twice delivers each result twice.
     */
    private val mObservers: MutableList<Observer> = CopyOnWriteArrayList<Observer>()

    private fun notifyLoadedAppProcesses(appProcesses: Map<String, AppProcess>) {
        for (observer in mObservers) {
            observer.onLoadedAppProcesses(appProcesses)
        }
    }

    private fun loadAppProcessesByPsCommand(context: Context): Map<String, AppProcess> {
        val processNameAndPidPairs = loadProcessNameAndPidPairs()
        if (processNameAndPidPairs == null) {
            // A failed ps run yields an empty map rather than null.
            return HashMap<String, AppProcess>()
        }

        val installed: List<ApplicationInfo>
        val packageManager = context.packageManager
        try {
            installed = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        } catch(e: RuntimeException) {
            return HashMap<String, AppProcess>()
        }

        val services = loadServicePidList(context)
        val processes = HashMap<String, AppProcess>()
        for (applicationInfo in installed) {

            if (ApplicationUtil.isSystemApp(applicationInfo)) {
                // System app
                continue
            }
            if (ApplicationUtil.isOwnApp(applicationInfo.packageName)) {
                // Own app
                continue
            }

            // Installed apps are matched to ps rows by process name, not by package name.
            if (!processNameAndPidPairs.containsKey(applicationInfo.processName)) {
                continue
            }

            val pid = processNameAndPidPairs[applicationInfo.processName]
            if (services.contains(pid)) {
                // serviceで使われているプロセスは対象外
                continue
            }
            // The non-null assertion holds because the key was found just above.
            processes.put(applicationInfo.packageName, AppProcess(pid!!))
        }
        return processes
    }

    fun loadAppProcesses(context: Context): Map<String, AppProcess> {
        // Runs ps and the package queries on the calling thread.
        return loadAppProcessesByPsCommand(context)
    }

    fun loadAppProcessesAsync(context: Context) {
        // Emits one result and then completes; subscribeOn moves the work to the io scheduler, and
        // observeOn delivers the result on the main thread.
        Observable.unsafeCreate(Observable.OnSubscribe<Map<String, AppProcess>> { subscriber ->
            subscriber.onNext(loadAppProcesses(context))
            subscriber.onCompleted()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result -> notifyLoadedAppProcesses(result) }
    }

    fun registerObserver(observer: Observer) {
        mObservers.add(observer)
    }

    fun unregisterObserver(observer: Observer) {
        mObservers.remove(observer)
    }

}
