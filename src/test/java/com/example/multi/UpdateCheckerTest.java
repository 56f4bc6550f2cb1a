/*
 * Runs the whole update flow against a loopback HTTP server. An up-to-date config shows no dialog.
 * A newer entry leads through both dialogs to a downloaded file and an install intent. With the
 * server stopped no dialog appears, yet installApk still opens the file that is already there.
 */
package com.example.multi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lemon.play.supertractor.MainUI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;

import app.shared.config.AppConfig;

/** The update check against a loopback server that stands in for the update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
    UpdateChecker checker = new UpdateChecker(ui);
    String config;

    /** Waits for a dialog from the checker's thread. */
    AlertDialog dialog() throws InterruptedException {
        // Polls for up to 100 × 20 ms, idling the main looper so the runnables posted by the
        // worker threads get to run.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Reset so the next call sees only a new dialog.
        ShadowAlertDialog.reset();
        return d;
    }

    @Test
    public void asksDownloadsAndInstalls() throws Exception {
        // Port 0 picks a free port, which is read back for updateUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Paths ending in .xml get the current config; anything else gets the three bytes of
            // "apk", which is the file length checked below.
            byte[] body = (ex.getRequestURI().getPath().endsWith(".xml") ? config : "apk").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        UpdateChecker.apkFileName = "SuperTractor.apk";
        checker.configFileName = "tuolajishengji.xml";
        checker.packageName = MainUI.PACKAGE_NAME;
        checker.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppConfig.appKey = "supertractor";
        config = "<update><app key=\"supertractor\" versionCode=\"1\"/></update>";
        checker.checkUpdate();
        assertNull(dialog());
        assertTrue(checker.isUpToDate());
        // The other key's versionCode 9 is ignored, so only 2 is compared with the installed
        // version.
        config = "<update><app key=\"other\" versionCode=\"9\"/><app key=\"supertractor\" versionCode=\"2\"/></update>";
        checker.checkUpdate();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second dialog is the install prompt that is posted once the download finishes.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(ui).getNextStartedActivity();
        assertEquals(checker.getApkPath(), install.getData().getPath());
        assertEquals(3, new File(checker.getApkPath()).length());
        server.stop(0);
        checker.checkUpdate();
        // With the server stopped the check fails, so no dialog appears.
        assertNull(dialog());
        checker.installApk(checker.getApkPath(), false);
        assertEquals(Intent.ACTION_VIEW, shadowOf(ui).getNextStartedActivity().getAction());
    }
}
