/*
 * Blocks work until the terms-accepted flag is set in the default preferences. On a refusal it
 * sends and dispatches an analytics event, sleeps DELAY_MILLIS on the calling thread, sets the
 * process-wide static failed flag and throws TermNotAcceptedException; isFailed and clearFailed
 * let other code read and reset that flag.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.alvador.trimtab_frame.AppConfig;
import jp.co.alvador.trimtab_frame.analytics.AnalyticsFacade;
import jp.co.alvador.trimtab_frame.exception.TermNotAcceptedException;

public class TermAcceptanceGuard{
    private Context context;
    private static final long DELAY_MILLIS = AppConfig.DEFAULT_LEVEL;
    private static boolean failed = false;

    public TermAcceptanceGuard(Context context){
        this.context = context;
    }

    public static boolean isFailed(){
        return failed;
    }

    public static void clearFailed(){
        failed = false;
    }

    public final void checkTermAccepted(String service) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( context );
        boolean termAccepted = prefs.getBoolean( "PREFKEY_FLAG_TERM_ACCEPTED", false );
        if( !termAccepted ){
            reportDataFailure(service);
            throw new TermNotAcceptedException();
        }
    }

    void reportDataFailure(String sourceName) {
        AnalyticsFacade.trackEventWithValue( context, "Bug", "data_get_fail_safe", sourceName, -1 );
        AnalyticsFacade.dispatch( context );
        try
        {
            // This blocks whichever thread made the check, including a thread that first loads
            // ProcessManager; an interrupt is printed and the flag is still set.
            Thread.sleep( DELAY_MILLIS );
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
        failed = true;
    }

}
