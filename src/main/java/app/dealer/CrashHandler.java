package app.dealer;

import android.content.Context;
import android.os.Environment;

import com.dorrarel.R;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * Installed by each screen as the default handler: appends the crash to
 * <external storage>/<app_name>/log/Crash.txt, beside the request log, then hands it on to the
 * platform's own handler so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Thread.UncaughtExceptionHandler platformHandler;
    private final Context context;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        synchronized (CrashHandler.class) {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (platformHandler == null && !(current instanceof CrashHandler)) {
                platformHandler = current;
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    context.getString(R.string.app_name) + "/log");
            dir.mkdirs();
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "Crash.txt"), true));
            out.println("Crash at::" + DateFormat.getDateTimeInstance().format(new Date()));
            throwable.printStackTrace(out);
            out.close();
        } catch (Throwable ignored) {
            // the crash is still handed on below
        }
        if (platformHandler != null) {
            platformHandler.uncaughtException(thread, throwable);
        }
    }
}
