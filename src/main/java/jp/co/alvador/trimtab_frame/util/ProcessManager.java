/*
 * Lists, counts and kills other user-installed apps that run in the background without a service.
 * Listing and counting both walk ActivityManager's running processes, resolve each process name as
 * a package name, and keep those that pass isUserApp and have no running service under the same
 * pid. Processes whose name is not an installed package are skipped. Loading the class first runs
 * a TermAcceptanceGuard check, so first use before the terms flag is set fails class
 * initialization with ExceptionInInitializerError, and the class stays unusable for the rest of
 * the process.
 */
package jp.co.alvador.trimtab_frame.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_frame.BaseApplication;
import jp.co.alvador.trimtab_frame.model.RunningApp;

public final class ProcessManager
{
    static{
        // Relies on BaseApplication's instance already existing when the class is first loaded.
        Context context = BaseApplication.getInstance().getApplicationContext();
        TermAcceptanceGuard guard = new TermAcceptanceGuard( context );
        guard.checkTermAccepted( "RegistrationService" );
    }

    private ProcessManager(){}

    public static List<RunningApp> listBackgroundApps(final Context context)
    {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();

        // A process name that is not a package name, such as that of a secondary process, makes
        // getApplicationInfo throw NameNotFoundException, and the process is skipped.
        final List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Integer.MAX_VALUE asks for every running service, so no service pid is missed in the
        // check below.
        final List<RunningServiceInfo> runningServices = activityManager.getRunningServices( Integer.MAX_VALUE );

        final List<RunningApp> appsRunning = new ArrayList<RunningApp>();

        for ( final RunningAppProcessInfo info : processes)
        {
            ApplicationInfo appInfo;
            try
            {
                appInfo = packageManager.getApplicationInfo( info.processName, 0 );

                if( isUserApp( appInfo ) && !isServiceRunning( runningServices, info ) )
                {
                    String label = packageManager.getApplicationLabel( appInfo ).toString();
                    String processName = info.processName;
                    final Drawable icon = packageManager.getApplicationIcon( processName );
                    int pid = info.pid;

                    appsRunning.add( new RunningApp( processName, label, icon, pid ) );
                }
            }
            catch ( NameNotFoundException e )
            {}
        }

        return appsRunning;
    }

    /**
     * Applies the same filter as listBackgroundApps without loading labels or icons; the two
     * filters must stay in step, or the task image and the app list disagree.
     */
    public static int countBackgroundApps(Context context) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        final List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        final List<RunningServiceInfo> runningServices = activityManager.getRunningServices( Integer.MAX_VALUE );
        int count = 0;
        for ( final RunningAppProcessInfo info : processes)
        {
            ApplicationInfo appInfo;
            try
            {
                appInfo = packageManager.getApplicationInfo( info.processName, 0 );
                if( isUserApp(appInfo) && !isServiceRunning(runningServices, info) ){
                    ++count;
                }
            }
            catch ( NameNotFoundException e )
            {}
        }
        return count;
    }

    /**
     * Returns false only for a pid of 0 or below; otherwise it returns true once the kill calls
     * are made, which does not confirm the process ended.
     */
    public static boolean killProcess(Context context, RunningApp app) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean success = false;
        if(app.getPid() > 0 ){
            if ( app.getPid() == android.os.Process.myPid()) {
                // Own process: kill it directly.
                System.out.println("Killing own process");
                android.os.Process.killProcess(app.getPid());
                success = true;
            }
            else{
                // Asks the system to kill the package's background processes by name, then also
                // sends a kill signal to the pid.
                activityManager.killBackgroundProcesses( app.getProcessName() );
                android.os.Process.killProcess(app.getPid());
                success = true;
            }

        }
        return success;
    }

    /**
     * A user app is one without FLAG_SYSTEM whose package name starts with neither of the two
     * excluded prefixes.
     */
    static boolean isUserApp(ApplicationInfo pInfo)
    {
        boolean isUserApp = ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
        isUserApp = isUserApp && !pInfo.packageName.startsWith( "jp.co.alvador." );
        isUserApp = isUserApp && !pInfo.packageName.startsWith( "com.mobiroo.n.fuller." );

        return isUserApp;
    }
    /**
     * An app counts as having a service when any running service shares its process pid.
     */
    private static boolean isServiceRunning(List<RunningServiceInfo> listRuningServices, RunningAppProcessInfo appRunning)
    {
        boolean isServiceFound = false;

        for (RunningServiceInfo serviceInfo : listRuningServices)
        {
            if (serviceInfo.pid == appRunning.pid)
            {
                isServiceFound = true;
                break;
            }
        }
        return isServiceFound;
    }

}
