/*
 * Drives a round on the main thread. resetPanel shuffles and starts a chain of step callbacks that
 * deal the cards and play the computer seats, and the chain pauses whenever the player must act.
 * Touches pass the selection to the engine and restart the chain through go. The selected flags
 * are shared with Renderer, which raises selected cards and hit-tests taps with the same layout,
 * so what is drawn matches what is touched.
 */
package com.lemon.play.supertractor;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * The game table. Paces the deal and the computer seats with a Handler and takes the player's
 * touches; the engine is reached through the natives of MainUI.instance.
 */
public class PanelView extends View {
    /**
     * Indexed by the code that PeopleCanChu returns; code 0 means the play is allowed and is never
     * toasted, so the empty first entry never shows.
     */
    static final String[] REFUSALS = {"", "出牌张数不对", "必须跟出首家的花色", "有对子必须跟对子", "只能出单张、对子或拖拉机"};

    public Renderer renderer = new Renderer(this);
    /**
     * One 0-or-1 flag per hand index, for up to 33 cards, passed as they are to SetSelPokers.
     */
    final byte[] selected = new byte[33];
    final Handler handler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks in go can cancel a step that is still
     * pending.
     */
    final Runnable step = this::step;

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetPanel() {
        MainUI.instance.RandCard();
        go(0);
    }

    private void go(long delay) {
        // Clearing the selection and cancelling any pending step first keeps exactly one step
        // chain alive.
        java.util.Arrays.fill(selected, (byte) 0);
        handler.removeCallbacks(step);
        handler.postDelayed(step, delay);
        invalidate();
    }

    /** One move of the dealer or a computer seat; waits on the player's turn and ends the round. */
    void step() {
        MainUI ui = MainUI.instance;
        int state = ui.GetState();
        if (state == MainUI.STATE_DEAL) {
            ui.PutOneCard();
            handler.postDelayed(step, renderer.delay / 4);
        } else if (state == MainUI.STATE_PLAY && ui.GetChuPaiIndex() != 0) {
            // For a computer seat, ChuPai returns true when it completes a trick, and the next
            // step then waits three delays instead of one.
            handler.postDelayed(step, ui.ChuPai() ? renderer.delay * 3 : renderer.delay);
        } else if (state == MainUI.STATE_PLAY && ui.publishManager.showHints) {
            // On the player's turn nothing is rescheduled; the chain resumes only when a touch
            // calls go.
            hint();
        } else if (state == MainUI.STATE_OVER) {
            ui.updateScore();
            ui.newGameButton.setVisibility(VISIBLE);
            ui.loadInsertAd(ui);
        }
        invalidate();
    }

    private void hint() {
        int[] idx = new int[33];
        int n = MainUI.instance.GetTiShiIndex(idx);
        java.util.Arrays.fill(selected, (byte) 0);
        for (int i = 0; i < n; i++) {
            selected[idx[i]] = 1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        MainUI ui = MainUI.instance;
        String button = renderer.buttonAt(event.getX(), event.getY());
        int card = renderer.cardAt(event.getX(), event.getY());
        int count = 0;
        for (byte f : selected) {
            count += f;
        }
        // The engine receives the selection as it stood before this tap, so PeopleKou and
        // PeopleCanChu act on the cards chosen by earlier taps.
        ui.SetSelPokers(selected, 33);
        if (button == null && card >= 0 && ui.GetState() == MainUI.STATE_DEAL) {
            // A tap on a card of the level rank during the deal declares its suit.
            if (!ui.UserLight(card)) {
                toast("这张牌不能亮主");
            }
        } else if (button == null && card >= 0) {
            selected[card] ^= 1;
        } else if ("扣底".equals(button)) {
            if (count != 8) {
                toast("请选择8张牌扣底");
            } else {
                ui.PeopleKou();
                go(renderer.delay);
            }
        } else if ("提示".equals(button)) {
            hint();
        } else if ("出牌".equals(button)) {
            int code = ui.PeopleCanChu(0);
            if (code != 0) {
                toast(REFUSALS[code]);
            } else {
                go(ui.ChuPai() ? renderer.delay * 3 : renderer.delay);
            }
        }
        invalidate();
        return true;
    }

    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas);
    }
}
