/*
 * Records uncaught exceptions as text files and uploads them on a later start. uncaughtException
 * builds a report of time, app version, device and stack trace, writes it to a timestamped
 * crash-*.log file under AppUtil.SAVE_PATH, then passes the exception to the handler that was
 * installed before init. sendPreviousReportsToServer posts each such file to the LogSubmit address
 * and deletes a file only when the server accepts it. init must run before either, since both read
 * the stored application context.
 */
package com.melvetix.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a report of every uncaught exception under AppUtil.SAVE_PATH, then lets the previous
 * handler end the app. The saved reports are sent to the LogSubmit address at the next start and
 * deleted once the server has taken them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String REPORT_PREFIX = "crash-";
    private static final String REPORT_SUFFIX = ".log";
    /**
     * Milliseconds, applied separately to connecting and to each read of an upload, so one upload
     * can take longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so this process-wide singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own previous one.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first, on the crashing thread, because the previous handler may
        // end the process and nothing after it would run.
        saveReport(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
            // With no previous handler nothing else would end the app, so the process is killed
            // here after logging.
            Process.killProcess(Process.myPid());
        }
    }

    private void saveReport(Thread thread, Throwable ex) {
        StringWriter report = new StringWriter();
        PrintWriter writer = new PrintWriter(report);
        writer.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            writer.println("versionName=" + info.versionName);
            writer.println("versionCode=" + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the report still gets an empty versionName line, but no
            // versionCode line.
            writer.println("versionName=");
        }
        writer.println("brand=" + Build.BRAND);
        writer.println("model=" + Build.MODEL);
        writer.println("release=" + Build.VERSION.RELEASE);
        writer.println("sdk=" + Build.VERSION.SDK_INT);
        writer.println("thread=" + thread.getName());
        ex.printStackTrace(writer);
        writer.flush();

        File dir = new File(AppUtil.SAVE_PATH);
        dir.mkdirs();
        // The timestamp gives each crash its own file, and the prefix and suffix are what
        // sendReports filters on; two crashes in the same millisecond share a name, and the later
        // one overwrites the earlier.
        File file = new File(dir, REPORT_PREFIX + System.currentTimeMillis() + REPORT_SUFFIX);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Written as UTF-8, the charset readFile decodes with.
            out.write(report.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "crash report not written", e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Sends the reports saved by earlier runs, one request each, on a thread of its own.
     */
    public void sendPreviousReportsToServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendReports();
                } catch (Exception e) {
                    // Any exception ends the upload and is only logged; files not yet deleted stay
                    // on disk for the next start.
                    Log.w(TAG, "crash reports not sent", e);
                }
            }
        }, TAG).start();
    }

    private void sendReports() throws IOException {
        File[] reports = new File(AppUtil.SAVE_PATH).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(REPORT_PREFIX) && name.endsWith(REPORT_SUFFIX);
            }
        });
        // listFiles gives null when the folder is missing or unreadable, so that case and an empty
        // folder both return before the URL config is read.
        if (reports == null || reports.length == 0) {
            return;
        }
        String url = UrlConfigManager.findURL(context, "LogSubmit").getUrl();
        for (File report : reports) {
            String content = readFile(report);
            // An IOException from one post leaves the loop, so later files wait for the next
            // start; a post the server refuses keeps its file, and the loop moves on.
            if (post(url, UrlUtil.getLogSubmit(context, content))) {
                report.delete();
            }
        }
    }

    /**
     * Posts the form; true when the server answers with code 200.
     */
    private static boolean post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first: entries a=1 then b="x y" give
            // a=1&b=x+y.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Any status other than 200 counts as not taken, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String response = new String(readAll(conn.getInputStream()), "UTF-8");
            // A 200 alone is not enough: the body must parse to BaseParser.SUCCESS_CODE, otherwise
            // the report file is kept and sent again at the next start.
            return BaseParser.parser(response).getCode() == BaseParser.SUCCESS_CODE;
        } finally {
            conn.disconnect();
        }
    }

    private static String readFile(File file) throws IOException {
        return new String(readAll(new FileInputStream(file)), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed here in every case, so readFile and post do not close what they
            // pass in.
            in.close();
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // A failed close is only logged, so it does not disturb the crash handling.
                Log.w(TAG, e);
            }
        }
    }
}
