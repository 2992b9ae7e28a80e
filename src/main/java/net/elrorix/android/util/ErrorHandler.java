package net.elrorix.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elrorix.android.storage.ExternalStorage;
import com.elrorix.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder;

/**
 * Keeps the stack trace of the last crash in a private file. At the next start it is logged, and
 * the user may send it by e-mail; the file is removed once the e-mail intent was made.
 */
public class ErrorHandler {

    private static final String CRASH_FILE = "crash_report.txt";
    private static final ErrorHandler INSTANCE = new ErrorHandler();

    private static Context sContext;

    public static ErrorHandler instance() {
        return INSTANCE;
    }

    /** Writes uncaught exceptions to the crash file, then hands them to the previous handler. */
    public static void setDefaultUncaughtExceptionHandler(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                saveCrash(thread, ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    /** Logs the stored crash report, if any; it stays for emailCrash. */
    public static void reportCrash() {
        String report = readCrash(sContext);
        if (report != null) {
            Logger.e("FlxMain", "ErrorHandler.reportCrash previous crash:\n" + report);
        }
    }

    /** An e-mail intent carrying the stored crash report, or null when there is none. */
    public static Intent emailCrash() {
        return INSTANCE.checkForAppCrash(sContext);
    }

    public Intent checkForAppCrash(Context context) {
        String report = readCrash(context);
        if (report == null) {
            return null;
        }
        crashFile(context).delete();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { ApiBuilder.supportEmail() });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android crash report " + ElrorixApplication.getVersionName());
        intent.putExtra(Intent.EXTRA_TEXT, report);
        return intent;
    }

    private static void saveCrash(Thread thread, Throwable ex) {
        if (sContext == null) {
            return;
        }
        StringWriter trace = new StringWriter();
        PrintWriter writer = new PrintWriter(trace);
        writer.println("Version: " + ElrorixApplication.getVersionName());
        writer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + " API " + Build.VERSION.SDK_INT);
        writer.println("Thread: " + thread.getName());
        ex.printStackTrace(writer);
        writer.flush();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(crashFile(sContext));
            out.write(trace.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.w("FlxMain", "ErrorHandler.saveCrash", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readCrash(Context context) {
        if (context == null || !crashFile(context).exists()) {
            return null;
        }
        return ExternalStorage.readFile(crashFile(context).getPath());
    }

    private static File crashFile(Context context) {
        return new File(context.getFilesDir(), CRASH_FILE);
    }
}
