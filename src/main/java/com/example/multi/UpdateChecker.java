/*
 * Checks a remote XML config for a newer versionCode of this app, downloads the APK and opens the
 * system installer, asking the user twice along the way. checkUpdate reads the config on a worker
 * thread, stores the matching entry's versionCode in the static latest, and posts a dialog to the
 * main thread. The dialog's yes button runs download on another worker thread, which saves the
 * file under external storage and posts installApk with ask set. updateUrl, configFileName,
 * packageName, apkFileName and AppConfig.appKey must all be set before checkUpdate, and the main
 * looper must run for the dialogs to show.
 */
package com.example.multi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.shared.config.AppConfig;

public class UpdateChecker {
    public static String apkFileName;
    /** The newest versionCode the last check found. */
    static int latest;
    public String configFileName;
    public String packageName;
    public String updateUrl;
    final Context context;
    final Handler main = new Handler(Looper.getMainLooper());

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * getActiveNetworkInfo gives null when no network is active, and that counts as offline.
     */
    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private int installed() throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * Compares against the value from the last check; before any check latest is 0, so this
     * reports true.
     */
    public boolean isUpToDate() throws Exception {
        return latest <= installed();
    }

    public String getApkPath() {
        return new File(Environment.getExternalStorageDirectory(), packageName + "/" + apkFileName).getPath();
    }

    public void checkUpdate() {
        new Thread(() -> {
            // The URL is plain concatenation, so updateUrl needs its own trailing slash.
            // AppConfig.appKey must be set because equals is called on it; any exception here,
            // network or parse included, is printed and ends the check with no dialog.
            try (InputStream in = new URL(updateUrl + configFileName).openStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    // Every matching start tag overwrites latest, so the last entry with this key
                    // wins, and entries for other keys are skipped.
                    if (e == XmlPullParser.START_TAG && AppConfig.appKey.equals(parser.getAttributeValue(null, "key"))) {
                        latest = Integer.parseInt(parser.getAttributeValue(null, "versionCode"));
                    }
                }
                if (latest > installed()) {
                    // The dialog is built on the main thread, hence the post from the worker.
                    main.post(() -> ask("发现新版本，是否下载更新？", this::download));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void download() {
        new Thread(() -> {
            File file = new File(getApkPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(updateUrl + apkFileName).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                // A failed download leaves no file behind, since installApk only acts on a file
                // that exists.
                file.delete();
                return;
            }
            main.post(() -> installApk(file.getPath(), true));
        }).start();
    }

    /** Opens the installer on the apk at path, if it exists; ask first offers it with a dialog. */
    public void installApk(String path, boolean ask) {
        File file = new File(path);
        if (file.exists() && ask) {
            ask("已下载新版本，是否安装？", () -> installApk(path, false));
        } else if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            try {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void ask(String message, Runnable yes) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("是", (d, w) -> yes.run())
                .setNegativeButton("否", null).show();
    }
}
