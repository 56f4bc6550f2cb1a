/*
 * Plays one full round using only taps on the panel's own card and button rectangles, advancing
 * the main looper by the renderer's delays. It then checks the effects of the round's end and that
 * a new game starts dealing.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.*;

import com.lemon.play.supertractor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {
    MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
    PanelView panel = ui.panelView;

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(RectF r) {
        // Taps 4 px inside the top-left corner, which stays visible even when the next card
        // overlaps the right part.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.left + 4, r.top + 4, 0));
    }

    /** Menu 开始, then touches alone play a round to the level change. */
    @Test
    public void playsARoundByTouch() {
        MainUI.isGameStarted = false;
        shadowOf(ui).clickMenuItem(R.id.menu_settings);
        // Each pass waits one deal step, then taps every card until a trump suit is declared; 100
        // passes bound the loop.
        for (int dealt = 0; ui.GetState() == MainUI.STATE_DEAL; dealt++) {
            assertTrue(dealt <= 100);
            idle(panel.renderer.delay / 4);
            int n = ui.GetCardCount(0);
            for (int i = 0; i < n && ui.GetLightHuaIndex() < 0; i++) {
                tap(panel.renderer.cardRect(i, n));
            }
        }
        int banker = ui.GetZhuangIndex();
        if (banker == 0) {
            tap(panel.renderer.buttonRect(0));
            assertEquals("请选择8张牌扣底", ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 8; i++) {
                // After taking the bottom, the banker holds 33 cards, so the layout uses
                // cardRect(i, 33).
                tap(panel.renderer.cardRect(i, 33));
            }
            tap(panel.renderer.buttonRect(0));
        }
        // The banker holds 25 cards after burying 8.
        assertEquals(25, ui.GetCardCount(banker));
        while (ui.GetState() == MainUI.STATE_PLAY) {
            idle(panel.renderer.delay * 3);
            if (ui.GetState() == MainUI.STATE_PLAY && ui.GetChuPaiIndex() == 0) {
                // Nothing is selected yet, so 出牌 is refused for the wrong count; 提示 then selects
                // the hint, and the next 出牌 plays it.
                tap(panel.renderer.buttonRect(0));
                assertEquals("出牌张数不对", ShadowToast.getTextOfLatestToast());
                tap(panel.renderer.buttonRect(1));
                tap(panel.renderer.buttonRect(0));
            }
        }
        idle(panel.renderer.delay * 3);
        assertEquals(View.VISIBLE, ui.newGameButton.getVisibility());
        assertNotNull(ui.insertController);
        // The new level is saved under UpNum0 when the round ends.
        assertEquals(ui.GetUpNum0(), ui.getSharedPreferences(MainUI.PACKAGE_NAME, 0).getInt("UpNum0", 0));
        assertNotEquals(banker, ui.GetZhuangIndex());
        ui.newGameButton.performClick();
        idle(panel.renderer.delay);
        assertEquals(MainUI.STATE_DEAL, ui.GetState());
    }
}
