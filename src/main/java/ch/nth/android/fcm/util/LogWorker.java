/*
 * Writes Android log lines for the FcmLog facade. Each level first checks a flag cached from
 * Log.isLoggable for the current tag, so nothing is formatted when that level is off; the flags
 * start from the tag "FcmLog" and are refreshed only by setTag. When includeCallerInfo is set and
 * callerInfoMaxLevel is at least the message's level, the text goes through buildMessage, which
 * prefixes the thread id and appends the file and line of the first frame outside the logging
 * classes; otherwise the message is only formatted. Each message-only overload passes a null
 * throwable to the throwable overload of the same level.
 */
package ch.nth.android.fcm.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

class LogWorker {

    private String TAG = "FcmLog";
    boolean includeCallerInfo = true;
    /**
     * With the default of Log.DEBUG (3), verbose (2) and debug calls get caller info, while info
     * (4), warn (5) and error (6) calls are logged without it.
     */
    int callerInfoMaxLevel = Log.DEBUG;
    /**
     * Evaluated once at construction for the initial tag; setTag is the only place these flags are
     * refreshed.
     */
    boolean DEBUG_V = Log.isLoggable(TAG, Log.VERBOSE);
    boolean DEBUG_D = Log.isLoggable(TAG, Log.DEBUG);
    boolean DEBUG_I = Log.isLoggable(TAG, Log.INFO);
    boolean DEBUG_W = Log.isLoggable(TAG, Log.WARN);
    boolean DEBUG_E = Log.isLoggable(TAG, Log.ERROR);

    private final String mCallerClassName;

    LogWorker(String callerClassName) {
        // The name is compared against stack frames in buildMessage, so an empty or null name is
        // rejected up front.
        if (TextUtils.isEmpty(callerClassName)) {
            throw new IllegalArgumentException("callerClassName must not be empty or null");
        }
        mCallerClassName = callerClassName;
    }

    /**
     * Will set the TAG to a new String value.
     *
     * @param TAG needs to be valid for android, see how to surpress Loggable errors:
     *            {@link android.util.Log#isLoggable(String, int)}
     */
    public void setTag(String TAG) {
        this.TAG = TAG;
        DEBUG_V = Log.isLoggable(TAG, Log.VERBOSE);
        DEBUG_D = Log.isLoggable(TAG, Log.DEBUG);
        DEBUG_I = Log.isLoggable(TAG, Log.INFO);
        DEBUG_W = Log.isLoggable(TAG, Log.WARN);
        DEBUG_E = Log.isLoggable(TAG, Log.ERROR);
    }

    public void setIncludeCallerInfo(boolean includeCallerInfo) {
        this.includeCallerInfo = includeCallerInfo;
    }

    /**
     * Sets the maximum log level (Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR etc)
     * for which the caller information (i.e. filename, line number) should be included in the log output.
     *
     * @param callerInfoMaxLevel the maximum log level
     */
    public void setCallerInfoMaxLevel(int callerInfoMaxLevel) {
        this.callerInfoMaxLevel = callerInfoMaxLevel;
    }

    public void v(String message, Object... args) {
        v(null, message, args);
    }

    public void v(Throwable ex, String message, Object... args) {
        if (DEBUG_V) {
            // Same decision at every level: caller info needs both the switch and a max level at
            // or above this level; a non-null throwable is passed on so Log prints its stack
            // trace.
            if (includeCallerInfo && callerInfoMaxLevel >= Log.VERBOSE) {
                if (ex != null) {
                    Log.v(TAG, buildMessage(message, args), ex);
                } else {
                    Log.v(TAG, buildMessage(message, args));
                }
            } else {
                if (ex != null) {
                    // This path formats even with no arguments, so the message is always treated
                    // as a format string.
                    Log.v(TAG, String.format(Locale.US, message, args), ex);
                } else {
                    Log.v(TAG, String.format(Locale.US, message, args));
                }
            }
        }
    }

    public void d(String message, Object... args) {
        d(null, message, args);
    }

    public void d(Throwable ex, String message, Object... args) {
        if (DEBUG_D) {
            if (includeCallerInfo && callerInfoMaxLevel >= Log.DEBUG) {
                if (ex != null) {
                    Log.d(TAG, buildMessage(message, args), ex);
                } else {
                    Log.d(TAG, buildMessage(message, args));
                }
            } else {
                if (ex != null) {
                    Log.d(TAG, String.format(Locale.US, message, args), ex);
                } else {
                    Log.d(TAG, String.format(Locale.US, message, args));
                }
            }
        }
    }

    public void i(String message, Object... args) {
        i(null, message, args);
    }

    public void i(Throwable ex, String message, Object... args) {
        if (DEBUG_I) {
            if (includeCallerInfo && callerInfoMaxLevel >= Log.INFO) {
                if (ex != null) {
                    Log.i(TAG, buildMessage(message, args), ex);
                } else {
                    Log.i(TAG, buildMessage(message, args));
                }
            } else {
                if (ex != null) {
                    Log.i(TAG, String.format(Locale.US, message, args), ex);
                } else {
                    Log.i(TAG, String.format(Locale.US, message, args));
                }
            }
        }
    }

    public void w(String message, Object... args) {
        w(null, message, args);
    }

    public void w(Throwable ex, String message, Object... args) {
        if (DEBUG_W) {
            if (includeCallerInfo && callerInfoMaxLevel >= Log.WARN) {
                if (ex != null) {
                    Log.w(TAG, buildMessage(message, args), ex);
                } else {
                    Log.w(TAG, buildMessage(message, args));
                }
            } else {
                if (ex != null) {
                    Log.w(TAG, String.format(Locale.US, message, args), ex);
                } else {
                    Log.w(TAG, String.format(Locale.US, message, args));
                }
            }
        }
    }

    public void e(String message, Object... args) {
        e(null, message, args);
    }

    public void e(Throwable ex, String message, Object... args) {
        if (DEBUG_E) {
            if (includeCallerInfo && callerInfoMaxLevel >= Log.ERROR) {
                if (ex != null) {
                    Log.e(TAG, buildMessage(message, args), ex);
                } else {
                    Log.e(TAG, buildMessage(message, args));
                }
            } else {
                if (ex != null) {
                    Log.e(TAG, String.format(Locale.US, message, args), ex);
                } else {
                    Log.e(TAG, String.format(Locale.US, message, args));
                }
            }
        }
    }

    String buildMessage(String msg, Object... args) {

        // apply formatting arguments if applicable
        if (args != null) {
            msg = String.format(Locale.US, msg, args);
        }

        // get stack trace
        StackTraceElement[] trace = new Throwable().getStackTrace();

        // Stays "?" when every frame from index 3 on belongs to the logging classes.
        String caller = "?";

        // Find the first entry in the stack trace that does not match the known class names.
        // Start at position 3 to skip the entries of the logging calls themselves
        for (int i = 3; i < trace.length; ++i) {

            StackTraceElement callingFrame = trace[i];

            if (!callingFrame.getClassName().equals(mCallerClassName) &&
                    !callingFrame.getClassName().equals(FcmLog.class.getName())) {
                caller = callingFrame.getFileName() + ":" + callingFrame.getLineNumber();
                break;
            }
        }

        // Result looks like "[12] message (Utils.java:55)", the number in brackets being the
        // current thread's id.
        return String.format(Locale.US, "[%d] %s (%s)", Thread.currentThread().getId(), msg, caller);
    }
}
