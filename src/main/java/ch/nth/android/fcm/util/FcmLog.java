/*
 * Static logging facade: every call is forwarded to one shared LogWorker created with this class's
 * name, so the worker's caller lookup skips frames from here and reports the code that called
 * FcmLog.
 */
package ch.nth.android.fcm.util;

public class FcmLog {
    private static final LogWorker sWorker = new LogWorker(FcmLog.class.getName());

    /**
     * Changes the shared worker, so the setting applies to every later FcmLog call in the app.
     */
    static void setIncludeCallerInfo(boolean includeCallerInfo) {
        sWorker.setIncludeCallerInfo(includeCallerInfo);
    }

    void setCallerInfoMaxLevel(int callerInfoMaxLevel) {
        sWorker.setCallerInfoMaxLevel(callerInfoMaxLevel);
    }

    /**
     * Messages are format strings applied with Locale.US, so a literal percent sign must be
     * written %%.
     */
    public static void v(String message, Object... args) {
        sWorker.v(message, args);
    }

    public static void v(Throwable ex, String message, Object... args) {
        sWorker.v(ex, message, args);
    }

    public static void d(String message, Object... args) {
        sWorker.d(message, args);
    }

    public static void d(Throwable ex, String message, Object... args) {
        sWorker.d(ex, message, args);
    }

    public static void i(String message, Object... args) {
        sWorker.i(message, args);
    }

    public static void i(Throwable ex, String message, Object... args) {
        sWorker.i(ex, message, args);
    }

    public static void w(String message, Object... args) {
        sWorker.w(message, args);
    }

    public static void w(Throwable ex, String message, Object... args) {
        sWorker.w(ex, message, args);
    }

    public static void e(String message, Object... args) {
        sWorker.e(message, args);
    }

    public static void e(Throwable ex, String message, Object... args) {
        sWorker.e(ex, message, args);
    }

}
