/*
 * Lists the app processes ActivityManager reports as running and snapshots, for each, its name,
 * pid, uid, package list, whether any of its packages holds the INTERNET permission, and its CPU
 * time read from /proc/<pid>/stat. One ProcessManager is created lazily under a lock and keeps the
 * application context. getRunningProcesses builds one ProcessInfo per entry, and the ProcessInfo
 * constructor does the permission checks and the /proc read, so each call rereads current values
 * while the returned objects stay fixed.
 */
package jp.co.alvador.trimtab_core.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessManager {
    private static final String TAG = "TrimtabCore.Util";

    private static ProcessManager instance = null;

    private static final Object LOCK = new Object();

    private final Context context;

    private ProcessManager(Context context) {
        this.context = context;
    }

    public static ProcessManager getInstance(Context context) {
        synchronized (LOCK) {
            if (null == instance) {
                // The application context is kept instead of the caller's, so the singleton does
                // not hold on to an activity; contexts passed after the instance exists are
                // ignored.
                instance = new ProcessManager(context.getApplicationContext());
            }
            return instance;
        }
    }
    
    public List<ProcessInfo> getRunningProcesses() {
        List<ActivityManager.RunningAppProcessInfo> activityProcessInfoList =
                ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

        List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
        for (ActivityManager.RunningAppProcessInfo appProcess : activityProcessInfoList) {
            // Each entry costs one permission check per package plus one /proc file read; the list
            // keeps the order ActivityManager returned.
            processes.add(new ProcessInfo(appProcess, context));
        }

        return processes;
    }
    
    private static class ProcStatReader {
        // Indices of the utime and stime fields in /proc/<pid>/stat.
        private static final int UTIME_INDEX = 13;
        /**
         * Zero-based positions after splitting on spaces, that is the 14th and 15th fields, user
         * and kernel CPU time in clock ticks.
         */
        private static final int STIME_INDEX = 14;
        
        public static long getCpuTime(int pid) {
            String separatedStatFields = readFileContents(buildStatPath(pid));
            String[] statFields = splitStat(separatedStatFields);
            
            // A missing or unreadable file degrades to 0: readFileContents gives null, splitStat
            // passes null on, and sumCpuTime returns 0. For example utime 120 and stime 30 give
            // 150.
            return sumCpuTime(statFields);
        }
        
        private static long sumCpuTime(String[] statFields) {
            long cpuTime = 0;
            
            if (null != statFields) {
                long utime = 0;
                // A field absent because the line is short counts as 0 instead of throwing; a
                // field that is present but not numeric throws NumberFormatException out of the
                // ProcessInfo constructor.
                if (UTIME_INDEX < statFields.length) {
                    utime = Long.valueOf(statFields[UTIME_INDEX]);
                }
                long stime = 0;
                if (STIME_INDEX < statFields.length) {
                    stime = Long.valueOf(statFields[STIME_INDEX]);
                }
                
                cpuTime = utime + stime;
            }
            
            return cpuTime;
        }

        private static String[] splitStat(String separatedStatFields) {
            if (null == separatedStatFields || separatedStatFields.length() == 0) {
                return null;
            }
            
            return TextUtils.split(separatedStatFields, " ");
        }

        private static String buildStatPath(int pid) {
            return "/proc/" + pid + "/stat";
        }

        private static String readFileContents(String path) {
            String result = null;
            FileReader reader = null;
            BufferedReader bufferedReader = null;
            
            try {
                reader = new FileReader(path);
                bufferedReader = new BufferedReader(reader, 256);
                
                StringBuilder sb = new StringBuilder(256);
                String line = null;
                // Lines are concatenated without separators.
                while (null != (line = bufferedReader.readLine())) {
                    sb.append(line);
                }
                result = sb.toString();
                
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "Failed to read proc file.", e);
            } catch (IOException e) {
                Logger.error(TAG, "Failed to read proc file.", e);
            } finally {
                // Closing happens in finally so the file is released even when reading fails, and
                // each close failure is logged on its own so one does not skip the other.
                if (null != bufferedReader) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "Failed to close proc file.", e);
                    }
                }
                
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.error(TAG, "Failed to close proc file.", e);
                    }
                }
            }
            
            return result;
        }
    }
    
    /**
     * Values are captured once and never refreshed; cpuClockCount is cumulative since the process
     * started, so two snapshots of the same pid differ by the CPU time used between them.
     */
    public static class ProcessInfo {
        private final String processName;
        private final String[] packageNames;
        private final boolean hasInternetPermission;
        private final long cpuClockCount;
        private final int pid;
        private final int uid;
        
        public ProcessInfo(ActivityManager.RunningAppProcessInfo appProcess, Context context) {
            this.processName = appProcess.processName;
            this.uid = appProcess.uid;
            this.pid = appProcess.pid;
            this.packageNames = appProcess.pkgList;
            this.hasInternetPermission = anyPackageHasInternet(appProcess, context);
            this.cpuClockCount = ProcStatReader.getCpuTime(pid);
        }
        
        /**
         * Takes every value as given, with no permission check and no /proc read.
         */
        public ProcessInfo(String processName, String[] packageNames, boolean hasInternetPermission,
                long cpuClockCount, int pid, int uid) {
            this.processName = processName;
            this.packageNames = packageNames;
            this.hasInternetPermission = hasInternetPermission;
            this.cpuClockCount = cpuClockCount;
            this.pid = pid;
            this.uid = uid;
        }
        
        private static boolean anyPackageHasInternet(ActivityManager.RunningAppProcessInfo appProcess, Context context) {
            Boolean result = false;
            for (String packageName : appProcess.pkgList) {
                // ORs over every package without stopping early: true if at least one package is
                // granted INTERNET, false for an empty list; for packages denied and granted it
                // gives true.
                result |= packageHasInternet(packageName, context);
            }
            return result;
        }
        
        private static boolean packageHasInternet(String packageName, Context context) {
            int result = context.getPackageManager().checkPermission(Manifest.permission.INTERNET, packageName);
            return (PackageManager.PERMISSION_GRANTED == result);
        }

        public String getProcessName() {
            return processName;
        }
        
        public String[] getPackageNames() {
            return packageNames;
        }
        
        public boolean hasInternet() {
            return hasInternetPermission;
        }
        
        public long getCpuClockCount() {
            return cpuClockCount;
        }

        public int getPid() {
            return pid;
        }

        public int getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return "ProcessInfo [ProcessName=" + processName + ", PackageNames="
                    + Arrays.asList(packageNames).toString() + ", HasInternetPermission="
                    + hasInternetPermission + ", CpuClockCount=" + cpuClockCount + ", Pid=" + pid
                    + ", Uid=" + uid + "]";
        }

    }
}
