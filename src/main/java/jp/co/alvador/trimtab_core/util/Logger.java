/*
 * Wraps android.util.Log so that each call writes only when Log.isLoggable reports the tag enabled
 * at that level. Each method returns the value of the underlying Log call, or 0 when the level is
 * off. The overloads that take a format and varargs run String.format only after the level check,
 * so a disabled level costs no formatting. By default a tag is loggable at INFO and above, so
 * verbose and debug output appears only after the tag's level is lowered through a system
 * property.
 */
package jp.co.alvador.trimtab_core.util;

import android.util.Log;

/**
 * Logger wrapper
 */
public final class Logger {
    //---------------------
    // Verbose ロガー
    //---------------------
    public static int verbose(String tag, String msg) {
        // A result of 0 means the level was disabled and nothing was written.
        int result = 0;
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            result = Log.v(tag, msg);
        }
        return result;
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        int result = 0;
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            result = Log.v(tag, msg, tr);
        }
        return result;
    }

    /**
     * msgFormat follows String.format rules, so a literal percent sign must be written as %%.
     * Formatting happens only once the level check passes.
     */
    public static int verbose(String tag, String msgFormat, Object... args) {
        int result = 0;
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            String msg = String.format(msgFormat, args);
            result = Log.v(tag, msg);
        }
        return result;
    }

    /**
     *-------------------------
     * スタックトレース付きでwarnレベルでログ出力
     *-------------------------
     */
    public static int warnWithStack(String tag, Throwable tr) {
        // The stack trace text is the whole message, with no other text before it.
        int result = 0;
        if (Log.isLoggable(tag, Log.WARN)) {
            result = Log.w(tag, Log.getStackTraceString(tr));
        }
        return result;
    }

    //---------------------
    // Debug ロガー
    //---------------------
    public static int debug(String tag, String msg) {
        int result = 0;
        if (Log.isLoggable(tag, Log.DEBUG)) {
            result = Log.d(tag, msg);
        }
        return result;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        int result = 0;
        if (Log.isLoggable(tag, Log.DEBUG)) {
            result = Log.d(tag, msg, tr);
        }
        return result;
    }

    /**
     * A call with just a tag and one string resolves to debug(String, String), and one ending in a
     * Throwable resolves to the Throwable overload. So this overload runs only when other
     * arguments follow the format.
     */
    public static int debug(String tag, String msgFormat, Object... args) {
        int result = 0;
        if (Log.isLoggable(tag, Log.DEBUG)) {
            String msg = String.format(msgFormat, args);
            result = Log.d(tag, msg);
        }
        return result;
    }

    //---------------------
    // Info ロガー
    //---------------------
    public static int info(String tag, String msg) {
        int result = 0;
        if (Log.isLoggable(tag, Log.INFO)) {
            result = Log.i(tag, msg);
        }
        return result;
    }

    public static int info(String tag, String msg, Throwable tr) {
        int result = 0;
        if (Log.isLoggable(tag, Log.INFO)) {
            result = Log.i(tag, msg, tr);
        }
        return result;
    }

    public static int info(String tag, String msgFormat, Object... args) {
        int result = 0;
        if (Log.isLoggable(tag, Log.INFO)) {
            String msg = String.format(msgFormat, args);
            result = Log.i(tag, msg);
        }
        return result;
    }

    //---------------------
    // Warn ロガー
    //---------------------
    public static int warn(String tag, String msg) {
        int result = 0;
        if (Log.isLoggable(tag, Log.WARN)) {
            result = Log.w(tag, msg);
        }
        return result;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        int result = 0;
        if (Log.isLoggable(tag, Log.WARN)) {
            result = Log.w(tag, msg, tr);
        }
        return result;
    }

    public static int warn(String tag, String msgFormat, Object... args) {
        int result = 0;
        if (Log.isLoggable(tag, Log.WARN)) {
            String msg = String.format(msgFormat, args);
            result = Log.w(tag, msg);
        }
        return result;
    }

    //---------------------
    // Error ロガー
    //---------------------
    public static int error(String tag, String msg) {
        int result = 0;
        if (Log.isLoggable(tag, Log.ERROR)) {
            result = Log.e(tag, msg);
        }
        return result;
    }

    public static int error(String tag, String msg, Throwable tr) {
        int result = 0;
        if (Log.isLoggable(tag, Log.ERROR)) {
            result = Log.e(tag, msg, tr);
        }
        return result;
    }

    public static int error(String tag, String msgFormat, Object... args) {
        int result = 0;
        if (Log.isLoggable(tag, Log.ERROR)) {
            String msg = String.format(msgFormat, args);
            result = Log.e(tag, msg);
        }
        return result;
    }
}
