package unnamed;

import android.util.Log;

/** The other version's logger: every message goes to the Android log under one tag. */
public final class Logger {

    public static final String TAG = "Fandango";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** The message is a format when arguments follow it, and taken as it is otherwise. */
    public static void debug(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void logException(Throwable t, String message) {
        Log.e(TAG, String.valueOf(message), t);
    }
}
