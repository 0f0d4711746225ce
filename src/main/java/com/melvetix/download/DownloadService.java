/*
 * Fetches an apk over HTTP and starts the system installer on it. onHandleIntent reads the URL
 * extra and picks a file name, then calls download, which streams the response body into that file
 * under AppUtil.SAVE_PATH. install runs only when the download returns without an exception.
 */
package com.melvetix.download;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk from the extra DOWNLOAD_APK_URL into AppUtil.SAVE_PATH, then
 * hands it to the package installer. Starts are handled one after another on a worker thread, and
 * the service stops itself when none is left.
 */
public class DownloadService extends IntentService {

    private static final String DOWNLOAD_APK_URL = "DOWNLOAD_APK_URL";

    private static final String TAG = "DownloadService";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final int TIMEOUT = 30000;

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra(DOWNLOAD_APK_URL);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        String name = Uri.parse(url).getLastPathSegment();
        // A last path segment that is missing or does not end in .apk falls back to the package
        // name: for .../download?id=3 the segment is download, so the file becomes <package>.apk.
        if (StringUtil.isEmpty(name) || !name.endsWith(".apk")) {
            name = getPackageName() + ".apk";
        }
        File dir = new File(AppUtil.SAVE_PATH);
        dir.mkdirs();
        // An existing file of this name is overwritten by the download.
        File apk = new File(dir, name);
        try {
            download(url, apk);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            // Deleting the partial file keeps a truncated apk from staying on disk.
            apk.delete();
            return;
        }
        install(apk);
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 becomes an IOException, so onHandleIntent handles it like
            // a network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * From Android 7.0 the file goes out as a content uri of the app's FileProvider.
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the read grant
            // lets the installer open the content uri.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        startActivity(intent);
    }
}
