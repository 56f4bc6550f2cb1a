/*
 * Plays 300 shuffled rounds straight through the engine's natives. It checks refusals, tractor
 * leads, trumping of single leads, scoring with the bottom, level changes and the next banker
 * against rules recomputed here. seen counts how often each case came up, and every counter must
 * end above zero, so the rounds have to cover every case.
 */
package com.lemon.play.supertractor;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The engine's rules, checked on whatever situations many shuffled rounds bring. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
    byte[] h = new byte[33];
    int[] seen = new int[7];
    int level, z, up0, up1;

    int suit(int c) {
        // 4 stands for trump, which covers jokers, the level rank and the declared suit; any other
        // card keeps suit index c / 13.
        return c >= 52 || c % 13 == level || c / 13 == ui.GetLightHuaIndex() ? 4 : c / 13;
    }

    int points(int c) {
        // Rank index 3, the 5, is worth 5 points; indexes 8 and 11, the 10 and the K, are worth
        // 10.
        return c < 52 && c % 13 == 3 ? 5 : c < 52 && (c % 13 == 8 || c % 13 == 11) ? 10 : 0;
    }

    int select(int... idx) {
        byte[] flags = new byte[33];
        for (int i : idx) {
            flags[i] = 1;
        }
        ui.SetSelPokers(flags, 33);
        return ui.PeopleCanChu(0);
    }

    int refused(boolean applies, int code, int... idx) {
        if (applies) {
            assertEquals(code, select(idx));
        }
        return applies ? 1 : 0;
    }

    /** Checks refusals against the lead (ln cards); selects a tractor lead or the hint. */
    void move(byte[] lead, int ln, int n) {
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                int a = h[i], b = h[j], s = suit(a), L = ln > 0 ? suit(lead[0]) : -1;
                // Relies on the hand being sorted so that pairs sit side by side. It looks for two
                // pairs in one non-trump suit with consecutive ranks, skipping the level rank: at
                // level index 5, a pair at index 4 joins a pair at index 6. The engine must accept
                // such a lead.
                if (ln == 0 && j == i + 3 && s < 4 && a == h[i + 1] && b == h[i + 2] && suit(b) == s && b % 13 == a % 13 + (a % 13 + 1 == level ? 2 : 1)) {
                    assertEquals(0, select(i, i + 1, i + 2, j));
                    seen[0]++;
                    return;
                }
                // Against a single lead, a player holding one led-suit card and one other card
                // must be refused with code 2 for playing the other card.
                seen[1] += refused(ln == 1 && (s == L) != (suit(b) == L), 2, s == L ? j : i);
                // Against a pair lead, two unequal led-suit cards must be refused with code 3
                // while a pair of that suit is still held.
                seen[2] += refused(ln == 2 && lead[0] == lead[1] && s == L && suit(b) == L && a != b && j + 1 < n && b == h[j + 1], 3, i, j);
            }
        }
        int[] idx = new int[33];
        assertEquals(0, select(Arrays.copyOf(idx, ui.GetTiShiIndex(idx))));
    }

    /** Through the natives: each refusal, tractors, trumping, the bottom and the levels. */
    @Test
    public void rulesHoldOverManyRounds() {
        byte[][] chu = new byte[4][33];
        for (int round = 0; round < 300; round++) {
            ui.SetUpNum(2 + round % 5, 2 + round % 3, round % 4);
            ui.RandCard();
            while (ui.PutOneCard()) {
            }
            // A seven-card bury is tried first and an eight-card one second, and play must have
            // begun after both.
            select(0, 1, 2, 3, 4, 5, 6);
            ui.PeopleKou();
            select(0, 1, 2, 3, 4, 5, 6, 7);
            ui.PeopleKou();
            assertEquals(MainUI.STATE_PLAY, ui.GetState());
            z = ui.GetZhuangIndex();
            up0 = ui.GetUpNum0();
            up1 = ui.GetUpNum1();
            // The level being played is the banker side's level, taken as a RANKS index.
            level = (z % 2 == 0 ? up0 : up1) - 2;
            while (ui.GetState() == MainUI.STATE_PLAY) {
                int leader = ui.GetChuPaiIndex(), pre = ui.GetScore(), ln = 0, tp = 0, trumper = -1;
                for (int k = 0; k < 4; k++) {
                    int s = ui.GetChuPaiIndex();
                    if (s == 0) {
                        ui.GetPaiBytes(h, 0);
                        move(chu[leader], ln, ui.GetCardCount(0));
                    }
                    // ChuPai reports true only on the fourth play of a trick.
                    assertEquals(k == 3, ui.ChuPai());
                    int m = ui.GetChuCards(s, chu[s]);
                    assertTrue(k == 0 || m == ln);
                    for (ln = m; m > 0; ) {
                        tp += points(chu[s][--m]);
                    }
                    // Records the single seat that trumps a non-trump single lead; a second
                    // trumper sets 4, which is left unchecked.
                    trumper = ln == 1 && suit(chu[leader][0]) < 4 && suit(chu[s][0]) == 4 ? (trumper == -1 ? s : 4) : trumper;
                }
                int w = ui.GetChuPaiIndex();
                if (trumper >= 0 && trumper < 4) {
                    assertEquals(trumper, w);
                    seen[3]++;
                }
                seen[4] += ln == 4 && leader == 0 ? 1 : 0;
                if (ui.GetState() == MainUI.STATE_OVER) {
                    byte[] di = new byte[8];
                    ui.GetDiCards(di);
                    for (byte c : di) {
                        // Bottom points count four times if the last lead began with a pair, and
                        // twice otherwise.
                        tp += points(c) * (ln > 1 && chu[leader][0] == chu[leader][1] ? 4 : 2);
                    }
                    int score = pre + (w % 2 != z % 2 ? tp : 0);
                    assertEquals(score, ui.GetScore());
                    // For example, with banker z = 1 and a score of 130, side 0 rises (130 - 80) /
                    // 40 = 1 level and seat 2 becomes banker.
                    int side = score < 80 ? z % 2 : 1 - z % 2, up = score == 0 ? 3 : score < 40 ? 2 : score < 80 ? 1 : (score - 80) / 40;
                    assertEquals(Math.min(14, (side == 0 ? up0 : up1) + up), side == 0 ? ui.GetUpNum0() : ui.GetUpNum1());
                    assertEquals(side == 0 ? up : -up, ui.GetCurScore());
                    assertEquals(score < 80 ? (z + 2) % 4 : (z + 1) % 4, ui.GetZhuangIndex());
                    seen[score < 80 ? 5 : 6]++;
                }
            }
        }
        for (int c : seen) {
            assertTrue(Arrays.toString(seen), c > 0);
        }
    }
}
