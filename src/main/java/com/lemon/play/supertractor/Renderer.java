/*
 * Lays out and paints the table from the engine's state, and reports which card or button a point
 * hits, using the same rectangles for both. setBounds must run first, since every size comes from
 * the card width cw. A card is an int: c / 13 indexes SUITS, c % 13 indexes RANKS, and 52 and 53
 * are the small and big jokers.
 */
package com.lemon.play.supertractor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Renderer {
    static final String SUITS = "♠♥♣♦";
    static final String[] RANKS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    static final String[] SEATS = {"我", "下家", "对家", "上家"};
    static final int START = Color.rgb(0, 77, 64);
    static final int[] BACKGROUNDS = {Color.rgb(27, 94, 32), Color.rgb(13, 71, 161), Color.rgb(93, 64, 55)};

    final PanelView view;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int left, top, width, height, background = START;
    int delay = 600;
    float cw, ch;

    Renderer(PanelView view) {
        this.view = view;
    }

    public void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // Eight card widths span the view and a card is 1.4 times as tall as it is wide, so a
        // width of 800 gives cw 100 and ch 140.
        cw = width / 8f;
        ch = cw * 1.4f;
    }

    public void reset() {
        // Setting 0 gives 600 ms and setting 2 gives 200 ms.
        delay = 600 / (MainUI.instance.publishManager.depthFrequency + 1);
        view.invalidate();
    }

    public void reloadBackground() {
        int i = MainUI.instance.publishManager.backgroundIndex;
        // A negative index keeps the start colour; any other index must be 0 to 2.
        background = i < 0 ? START : BACKGROUNDS[i];
    }

    /** Where hand card i of n lies; two rows for a long hand, selected cards raised. */
    RectF cardRect(int i, int n) {
        // More than 17 cards split into two rows of (n + 1) / 2 each: 25 cards put indexes 0 to 12
        // in the upper row and 13 to 24 below it.
        int row = n > 17 ? (n + 1) / 2 : n;
        // Spacing shrinks so the row ends at the right edge but never exceeds one card width, and
        // max(1, ...) avoids dividing by zero for a single card. With width 800 and 13 cards per
        // row the step is 700 / 12, about 58.
        float step = Math.min(cw, (width - cw) / Math.max(1, row - 1));
        float x = left + (i % row) * step, y = top + height - ch - (n > row ? ch * 0.6f : 0) + (i / row) * ch * 0.6f;
        // Selected cards rise by a quarter of a card height, and cardAt hit-tests this raised
        // rectangle.
        if (view.selected[i] != 0) {
            y -= ch * 0.25f;
        }
        return new RectF(x, y, x + cw, y + ch);
    }

    int cardAt(float x, float y) {
        int n = MainUI.instance.GetCardCount(0);
        // Later cards are drawn over earlier ones, so searching from the end finds the card that
        // is on top.
        for (int i = n - 1; i >= 0; i--) {
            if (cardRect(i, n).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    String[] buttons() {
        MainUI ui = MainUI.instance;
        int state = ui.GetState();
        if (state == MainUI.STATE_BURY) {
            return new String[]{"扣底"};
        }
        return state == MainUI.STATE_PLAY && ui.GetChuPaiIndex() == 0 ? new String[]{"出牌", "提示"} : new String[0];
    }

    RectF buttonRect(int k) {
        // Buttons run leftward from the right edge: index 0 is rightmost, and each is 1.6 card
        // widths wide, placed 1.8 apart, above the hand.
        float x = left + width - (k + 1) * (cw * 1.8f), y = top + height - ch * 2.9f;
        return new RectF(x, y, x + cw * 1.6f, y + cw * 0.8f);
    }

    String buttonAt(float x, float y) {
        String[] buttons = buttons();
        for (int k = 0; k < buttons.length; k++) {
            if (buttonRect(k).contains(x, y)) {
                return buttons[k];
            }
        }
        return null;
    }

    void draw(Canvas canvas) {
        MainUI ui = MainUI.instance;
        canvas.drawColor(background);
        paint.setTextSize(cw * 0.4f);
        paint.setColor(Color.WHITE);
        if (ui.GetState() == 0) {
            paint.setTextSize(cw * 0.6f);
            canvas.drawText("超级拖拉机", left + width / 2f - cw * 1.5f, top + height / 3f, paint);
            return;
        }
        int trump = ui.GetLightHuaIndex(), zhuang = ui.GetZhuangIndex();
        canvas.drawText("主 " + (trump < 0 ? "-" : SUITS.charAt(trump)) + "   庄 " + (zhuang < 0 ? "-" : SEATS[zhuang])
                + "   分 " + ui.GetScore(), left + 8, top + cw * 1.3f, paint);
        // Levels start at 2, so level - 2 indexes RANKS, and level 14 shows A.
        canvas.drawText("级 我方 " + RANKS[ui.GetUpNum0() - 2] + "   对方 " + RANKS[ui.GetUpNum1() - 2], left + 8, top + cw * 1.8f, paint);
        byte[] cards = new byte[33];
        float[][] spots = {{0.5f, height - ch * 4.2f}, {0.8f, height * 0.38f}, {0.5f, height * 0.22f}, {0.2f, height * 0.38f}};
        for (int s = 0; s < 4; s++) {
            int n = ui.GetChuCards(s, cards);
            // Cards overlap in steps of 0.4 cw, so shifting left by (n - 1) * 0.2 cw centres the
            // group on its spot.
            float x = left + width * spots[s][0] - cw / 2 - (n - 1) * cw * 0.2f, y = top + spots[s][1];
            paint.setColor(Color.WHITE);
            paint.setTextSize(cw * 0.35f);
            canvas.drawText(SEATS[s] + (s == 0 ? "" : " " + ui.GetCardCount(s) + "张"), x, y - 6, paint);
            for (int i = 0; i < n; i++) {
                card(canvas, cards[i], new RectF(x + i * cw * 0.4f, y, x + i * cw * 0.4f + cw, y + ch));
            }
        }
        if (ui.GetState() == MainUI.STATE_OVER) {
            ui.GetDiCards(cards);
            for (int i = 0; i < 8; i++) {
                card(canvas, cards[i], new RectF(left + cw * (1 + i * 0.7f), top + height - ch, left + cw * (2 + i * 0.7f), top + height));
            }
        }
        int n = ui.GetCardCount(0);
        ui.GetPaiBytes(cards, 0);
        for (int i = 0; i < n; i++) {
            card(canvas, cards[i], cardRect(i, n));
        }
        String[] buttons = buttons();
        for (int k = 0; k < buttons.length; k++) {
            RectF r = buttonRect(k);
            paint.setColor(Color.rgb(255, 160, 0));
            canvas.drawRoundRect(r, 8, 8, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(cw * 0.4f);
            canvas.drawText(buttons[k], r.left + cw * 0.4f, r.bottom - cw * 0.25f, paint);
        }
    }

    /** A white face with the rank over the suit, red for hearts, diamonds and the big joker. */
    private void card(Canvas canvas, int c, RectF r) {
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(r, 6, 6, paint);
        // The paint is shared, so the border's stroke style is set back to fill before the text
        // and any later shapes are drawn.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(r, 6, 6, paint);
        paint.setStyle(Paint.Style.FILL);
        // Suit indexes 1 and 3 are hearts and diamonds. For example, c = 40 is the 3 of diamonds
        // and is red, while c = 27 is the 3 of clubs and is black.
        paint.setColor(c / 13 % 2 == 1 || c == 53 ? Color.RED : Color.BLACK);
        paint.setTextSize(cw * 0.33f);
        canvas.drawText(c >= 52 ? (c == 53 ? "大" : "小") : RANKS[c % 13], r.left + 3, r.top + cw * 0.35f, paint);
        canvas.drawText(c >= 52 ? "王" : String.valueOf(SUITS.charAt(c / 13)), r.left + 3, r.top + cw * 0.7f, paint);
    }
}
