/*
 * Checks the activity's start-up, permission handling, ads, menu and settings under Robolectric,
 * moving the main looper's clock forward with idle. Each test builds its own activity.
 * MainUI.isGameStarted is static, so a test that needs no game running sets it explicitly.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.lemon.play.supertractor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainUITest {
    MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    List<View> banners() {
        // Picks out banners as window-level view groups with exactly two children, which the tests
        // use as a label and a close control.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(ui.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.removeIf(v -> !(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() != 2);
        return views;
    }

    /** The start, the saved totals, the update day, a denial. */
    @Test
    public void startsWithSavedTotals() {
        // The totals are saved first and the activity is rebuilt, so that its creation reads them.
        ui.getSharedPreferences(MainUI.PACKAGE_NAME, 0).edit().putInt("UpNum0", 5).putInt("UpNum1", 7).putInt("ZhuangIndex", 2).commit();
        ui = Robolectric.buildActivity(MainUI.class).setup().get();
        assertEquals(View.GONE, ui.newGameButton.getVisibility());
        // Start-up requests permissions with code 1024, the same code passed back below.
        assertEquals(1024, shadowOf(ui).getLastRequestedPermission().requestCode);
        assertEquals("5 7 2", ui.GetUpNum0() + " " + ui.GetUpNum1() + " " + ui.GetZhuangIndex());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), ui.publishManager.getDate());
        // -1 is PERMISSION_DENIED. A denial toasts, starts an activity on this package's URI and
        // finishes.
        ui.onRequestPermissionsResult(1024, new String[1], new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        assertEquals("package:com.lemon.play.supertractor.uc", shadowOf(ui).getNextStartedActivity().getDataString());
        assertTrue(ui.isFinishing());
    }

    /** A grant starts the ads; menu 退出 removes the banner and closes the app. */
    @Test
    public void adsThenExit() {
        // All zeros means PERMISSION_GRANTED for every permission, which starts the banner ads.
        ui.onRequestPermissionsResult(1024, new String[3], new int[3]);
        idle(100);
        ViewGroup banner = (ViewGroup) banners().get(0);
        assertEquals("广告", ((TextView) banner.getChildAt(0)).getText());
        // Child 1 hides the banner; after 20 s a banner shows again.
        banner.getChildAt(1).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        idle(20000);
        banner = (ViewGroup) banners().get(0);
        // Clicking both children and then waiting again leaves no banner window.
        banner.getChildAt(0).performClick();
        banner.getChildAt(1).performClick();
        idle(20000);
        assertTrue(banners().isEmpty());
        // loadInsertAd creates insertController, and its close button sets it back to null.
        ui.loadInsertAd(ui);
        assertEquals("广告", ui.insertController.view.getText());
        ui.insertController.close.performClick();
        assertNull(ui.insertController);
        // Exit removes the banners, starts the home screen and kills the process.
        shadowOf(ui).clickMenuItem(R.id.menu_exit);
        assertTrue(banners().isEmpty());
        assertTrue(shadowOf(ui).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Ads may show; a destroyed screen leaves no banner and loads none. */
    @Test
    public void destroyReleasesAds() {
        assertTrue(ui.shouldShowAd());
        ui.onRequestPermissionsResult(1024, new String[3], new int[3]);
        idle(100);
        // After onDestroy no banner appears even when 20 s pass.
        ui.onDestroy();
        idle(20000);
        assertTrue(banners().isEmpty());
    }

    /** A restart asks; 取消 keeps the round, 开始 starts afresh at level 2. */
    @Test
    public void restartAsksFirst() {
        // The first click of this item starts a round; the second click, made while the round is
        // under way, asks before restarting.
        ui.SetUpNum(4, 6, 1);
        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        idle(2000);
        int dealt = ui.GetCardCount(0);
        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要重新开始吗？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Declining leaves both the level 4 and the dealt count unchanged, which is checked as a
        // single sum.
        assertEquals(4 + dealt, ui.GetUpNum0() + ui.GetCardCount(0));
        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming resets both levels to 2, sets the banker to -1 and deals again, so fewer
        // cards are in hand than before.
        assertEquals("2 2 -1 " + MainUI.STATE_DEAL, ui.GetUpNum0() + " " + ui.GetUpNum1() + " " + ui.GetZhuangIndex() + " " + ui.GetState());
        assertTrue(ui.GetCardCount(0) < dealt);
    }

    /** The settings screen's values take effect back in the game. */
    @Test
    public void settingsTakeEffect() {
        // With no game started, the options item opens Settings directly.
        MainUI.isGameStarted = false;
        shadowOf(ui).clickMenuItem(R.id.menu_options);
        assertEquals(Settings.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        // Writes through the Settings screen's own preferences, which the game rereads in
        // onActivityResult.
        SharedPreferences p = Robolectric.buildActivity(Settings.class).setup().get().getPreferenceScreen().getSharedPreferences();
        p.edit().putBoolean("key_options_voice", false).putString("key_options_depth_frequency", "2")
                .putBoolean("chupaitishi", true).putString("iBgIndex", "1").commit();
        ui.onActivityResult(0, 0, null);
        ui.publishManager.playSound(1);
        assertFalse(shadowOf(ui.publishManager.soundPool).wasResourcePlayed(R.raw.click));
        // Depth 2 gives 600 / 3 = 200 ms.
        assertEquals(200, ui.panelView.renderer.delay);
        assertTrue(ui.publishManager.showHints);
        // Index 1 leaves the start colour; after the menu click below, index 2 gives
        // BACKGROUNDS[2].
        assertEquals(Renderer.START, ui.panelView.renderer.background);
        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        p.edit().putBoolean("key_options_voice", true).putString("iBgIndex", "2").commit();
        ui.onActivityResult(0, 0, null);
        assertEquals(Renderer.BACKGROUNDS[2], ui.panelView.renderer.background);
        ui.publishManager.playSound(1);
        // With voice back on, the click sound plays.
        assertTrue(shadowOf(ui.publishManager.soundPool).wasResourcePlayed(R.raw.click));
    }
}
