/* The Tractor game behind MainUI's natives. A card is suit * 13 + rank (suits spades, hearts,
 * clubs, diamonds; rank 0 the 2, 12 the ace), 52 and 53 the jokers. Seat 0 is the player, play
 * goes 0, 1, 2, 3. States: 0 idle, 11 dealing, 12 player buries, 13 tricks, 14 round over. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define F(r, n) JNIEXPORT r JNICALL Java_com_lemon_play_supertractor_MainUI_##n(JNIEnv *env, jobject self
#define RK(c) ((c) % 13)
#define ST(c) ((c) / 13)

static int state, up[2] = {2, 2}, zhuang = -1, area[4];
static int deck[108], pos, trump = -1, lightN, lightSeat;
static int hand[4][33], cnt[4], chu[4][33], chuN[4], di[8];
static int first, cur, done, score, curScore, sel[33], nsel, lastPairs;

static int level(void) { return (zhuang < 0 ? up[0] : up[zhuang & 1]) - 2; }
static int isTrump(int c) { return ST(c) == 4 || RK(c) == level() || ST(c) == trump; }
static int esuit(int c) { return isTrump(c) ? 4 : ST(c); }
/* Order within the card's own suit; the level rank leaves its suit for the trumps. */
static int seq(int c) {
    if (ST(c) == 4) return c - 38;
    if (RK(c) == level()) return ST(c) == trump ? 13 : 12;
    return RK(c) - (RK(c) > level());
}
static int key(int c) { return (esuit(c) * 16 + seq(c)) * 64 + c; }
static int points(int c) { return ST(c) == 4 ? 0 : RK(c) == 3 ? 5 : RK(c) == 8 || RK(c) == 11 ? 10 : 0; }
static int cost(int c) { return esuit(c) * 100 + points(c) * 9 + seq(c); }
static int byKey(const void *a, const void *b) { return key(*(int *) a) - key(*(int *) b); }
static void sortAll(void) { for (int s = 0; s < 4; s++) qsort(hand[s], cnt[s], sizeof(int), byKey); }

/* 1 single, 2 pair, 3 tractor (consecutive pairs), 0 none; cards sorted by key. */
static int shape(int *a, int n) {
    for (int i = 1; i < n; i++) if (esuit(a[i]) != esuit(a[0])) return 0;
    if (n == 1) return 1;
    if (n < 2 || n % 2) return 0;
    for (int i = 0; i < n; i += 2)
        if (a[i] != a[i + 1] || (i && seq(a[i]) != seq(a[i - 2]) + 1)) return 0;
    return n == 2 ? 2 : 3;
}
static int pairs(int *a, int n, int suit) {
    int p = 0;
    for (int i = 0; i + 1 < n; i++) if (esuit(a[i]) == suit && a[i] == a[i + 1]) p++, i++;
    return p;
}
static int ofSuit(int *a, int n, int suit) {
    int m = 0;
    for (int i = 0; i < n; i++) m += esuit(a[i]) == suit;
    return m;
}
/* A play's strength against the trick's lead: -1 when it can't win. */
static int value(int *a, int n) {
    int s = esuit(a[0]);
    if (shape(a, n) != shape(chu[first], n) || (s != esuit(chu[first][0]) && s != 4)) return -1;
    return (s == 4) * 100 + seq(a[n - 1]);
}
static int best(void) {
    int w = first;
    for (int i = 1, s = (first + 1) % 4; i < done; i++, s = (s + 1) % 4)
        if (value(chu[s], chuN[s]) > value(chu[w], chuN[w])) w = s;
    return w;
}
/* 0 when cards idx[0..n) of seat's hand are a legal play, else 1 wrong count, 2 must follow
 * the led suit, 3 must follow with pairs, 4 not a single, pair or tractor. */
static int check(int seat, int *idx, int n) {
    int a[33];
    for (int i = 0; i < n; i++) a[i] = hand[seat][idx[i]];
    qsort(a, n, sizeof(int), byKey);
    if (done % 4 == 0) return n == 0 ? 1 : shape(a, n) ? 0 : 4;
    int ln = chuN[first], L = esuit(chu[first][0]), h = ofSuit(hand[seat], cnt[seat], L);
    int lp = pairs(chu[first], ln, L), hp = pairs(hand[seat], cnt[seat], L);
    if (n != ln) return 1;
    if (ofSuit(a, n, L) < (h < n ? h : n)) return 2;
    return pairs(a, n, L) < (hp < lp ? hp : lp) ? 3 : 0;
}
static void take(int seat, int *idx, int n) {
    int in[33] = {0}, k = 0;
    for (int i = 0; i < n; i++) in[idx[i]] = 1;
    for (int i = 0; i < cnt[seat]; i++) if (!in[i]) hand[seat][k++] = hand[seat][i];
    cnt[seat] = k;
}
static int add(int *idx, int n, int i) {
    for (int j = 0; j < n; j++) if (idx[j] == i) return n;
    idx[n] = i;
    return n + 1;
}
/* The computer's play (also the player's hint): hand indices into idx, returns their count. */
static int choose(int seat, int *idx) {
    int *h = hand[seat], c = cnt[seat], n = 0, b = -1;
    if (done % 4 == 0) {
        for (int i = 0; i < c; i++) if (esuit(h[i]) < 4 && (b < 0 || seq(h[i]) >= seq(h[b]))) b = i;
        if (b < 0) b = 0;
        idx[n++] = b;
        if (b > 0 && h[b - 1] == h[b]) idx[n++] = b - 1;
        return n;
    }
    int ln = chuN[first], L = esuit(chu[first][0]), lp = pairs(chu[first], ln, L);
    int win = best() % 2 != seat % 2, step = win ? -1 : 1, start = win ? c - 1 : 0;
    if (win && ln == 1 && !ofSuit(h, c, L) && esuit(h[c - 1]) == 4) {
        for (b = c - 1; b > 0 && esuit(h[b - 1]) == 4; b--);
        idx[0] = b;
        return 1;
    }
    for (int i = start; i >= 0 && i < c && lp; i += step)
        if (esuit(h[i]) == L && i + step >= 0 && i + step < c && h[i] == h[i + step] && n + 2 <= ln)
            n = add(idx, n, i), n = add(idx, n, i + step), i += step, lp--;
    for (int i = start; i >= 0 && i < c && n < ln; i += step) if (esuit(h[i]) == L) n = add(idx, n, i);
    for (int i = 0; i < c && n < ln; i++) n = add(idx, n, i);
    return n;
}
static int light(int seat, int c) {
    int n = 0;
    for (int i = 0; i < cnt[seat]; i++) n += hand[seat][i] == c;
    if (state != 11 || ST(c) == 4 || RK(c) != level() || n <= lightN) return 0;
    trump = ST(c), lightN = n, lightSeat = seat;
    sortAll();
    return 1;
}
static void deal(void) {
    for (int i = 0; i < 108; i++) deck[i] = i % 54;
    for (int i = 107; i > 0; i--) { int j = rand() % (i + 1), t = deck[i]; deck[i] = deck[j]; deck[j] = t; }
    memset(cnt, 0, sizeof cnt), memset(chuN, 0, sizeof chuN);
    pos = done = score = curScore = nsel = lastPairs = lightN = 0, trump = -1, state = 11;
}
static void put(JNIEnv *env, jbyteArray buf, int *a, int n) {
    jbyte b[33];
    for (int i = 0; i < n; i++) b[i] = (jbyte) a[i];
    (*env)->SetByteArrayRegion(env, buf, 0, n, b);
}
static void endRound(int w) {
    int b = zhuang % 2, side, k, dp = 0;
    for (int i = 0; i < 8; i++) dp += points(di[i]);
    if (w % 2 != b) score += dp * (lastPairs ? 4 : 2);
    if (score < 80) side = b, k = score == 0 ? 3 : score < 40 ? 2 : 1, zhuang = (zhuang + 2) % 4;
    else side = 1 - b, k = (score - 80) / 40, zhuang = (zhuang + 1) % 4;
    up[side] = up[side] + k > 14 ? 14 : up[side] + k;
    curScore = side == 0 ? k : -k;
    state = 14;
}

/* SetCanPaint: keeps the paint area; at start. */
F(void, SetCanPaint), jint x, jint y, jint w, jint h) { area[0] = x, area[1] = y, area[2] = w, area[3] = h; }
/* SetUpNum: both levels and the banker (-1 none); at start and restart. */
F(void, SetUpNum), jint u0, jint u1, jint z) { up[0] = u0, up[1] = u1, zhuang = z; }
/* GetUpNum0 / GetUpNum1: the player's and the other side's level (2..14); when saving. */
F(jint, GetUpNum0)) { return up[0]; }
F(jint, GetUpNum1)) { return up[1]; }
/* GetZhuangIndex: the banker seat, -1 before the first round; when saving and drawing. */
F(jint, GetZhuangIndex)) { return zhuang; }
/* InitData: fresh idle state keeping levels and banker; at start. */
F(void, InitData)) { srand((unsigned) time(NULL)); deal(); state = 0; }
/* IsBegined: whether a round is under way; for menu 开始. */
F(jboolean, IsBegined)) { return state >= 11 && state <= 13; }
/* GetState / SetState: the state above; the panel paces by it. */
F(jint, GetState)) { return state; }
F(void, SetState), jint s) { state = s; }
/* Clear: empties the round; on restart. */
F(void, Clear)) { deal(); state = 0; }
/* GetCurScore: the player's levels gained (+) or lost (-) in the round; at its end. */
F(jint, GetCurScore)) { return curScore; }
/* RandCard: shuffles two decks and starts dealing; when a round starts. */
F(void, RandCard)) { deal(); }
/* PutOneCard: deals the next card (computer seats may declare); at the end of the deal gives
 * the bottom to the banker (a computer banker buries at once). False when dealing is over. */
F(jboolean, PutOneCard)) {
    if (state != 11) return 0;
    if (pos < 100) {
        int s = ((zhuang < 0 ? 0 : zhuang) + pos) % 4, *h = hand[s], c = deck[pos++], n = 0;
        h[cnt[s]++] = c;
        qsort(h, cnt[s], sizeof(int), byKey);
        if (s == 0 || (lightN && lightSeat % 2 == s % 2)) return 1;
        for (int i = 0; i < cnt[s]; i++) n += ST(h[i]) == ST(c);
        if (RK(c) == level() && n * 4 >= cnt[s]) light(s, c);
        return 1;
    }
    if (!lightN) { deal(); return 1; }
    if (zhuang < 0) zhuang = lightSeat;
    for (int i = 0; i < 8; i++) hand[zhuang][25 + i] = deck[100 + i];
    cnt[zhuang] = 33;
    sortAll();
    first = cur = zhuang, state = zhuang ? 13 : 12;
    for (int k = 0; k < 8 && zhuang; k++) {
        int m = 0, *h = hand[zhuang];
        for (int i = 1; i < cnt[zhuang]; i++)
            if (cost(h[i]) < cost(h[m])) m = i;
        di[k] = h[m];
        take(zhuang, &m, 1);
    }
    return 0;
}
/* GetCardCount / GetPaiBytes: a seat's hand size and sorted cards; for drawing. */
F(jint, GetCardCount), jint s) { return cnt[s]; }
F(void, GetPaiBytes), jbyteArray buf, jint s) { put(env, buf, hand[s], cnt[s]); }
/* GetChuCards: a seat's cards in the trick into buf, returns their count; for drawing. */
F(jint, GetChuCards), jint s, jbyteArray buf) { put(env, buf, chu[s], chuN[s]); return chuN[s]; }
/* GetDiCards: the 8 bottom (buried) cards; drawn at round end. */
F(void, GetDiCards), jbyteArray buf) { put(env, buf, di, 8); }
/* GetChuPaiIndex: the seat whose turn it is. */
F(jint, GetChuPaiIndex)) { return cur; }
/* GetScore: points of the side without the banker; for drawing. */
F(jint, GetScore)) { return score; }
/* GetLightHuaIndex: the trump suit, -1 before a declaration; for drawing. */
F(jint, GetLightHuaIndex)) { return trump; }
/* SetSelPokers: the player's selection, flags over n hand cards; before each move. */
F(void, SetSelPokers), jbyteArray flags, jint n) {
    jbyte f[33];
    (*env)->GetByteArrayRegion(env, flags, 0, n, f);
    nsel = 0;
    for (int i = 0; i < n && i < cnt[0]; i++) if (f[i]) sel[nsel++] = i;
}
/* UserLight: the player declares with hand card i (a pair when both copies are held);
 * false when that card may not declare. */
F(jboolean, UserLight), jint i) { return i >= 0 && i < cnt[0] && light(0, hand[0][i]); }
/* PeopleKou: buries the player's 8 selected cards; on 扣底. */
F(void, PeopleKou)) {
    if (state != 12 || nsel != 8) return;
    for (int i = 0; i < 8; i++) di[i] = hand[0][sel[i]];
    take(0, sel, 8);
    state = 13;
}
/* PeopleCanChu: 0 when the selection is legal, else check()'s code; on 出牌. */
F(jint, PeopleCanChu), jint s) { return check(s, sel, nsel); }
/* GetTiShiIndex: a legal play's hand indices into out, returns their count; for hints. */
F(jint, GetTiShiIndex), jintArray out) {
    int idx[33], n = choose(0, idx);
    (*env)->SetIntArrayRegion(env, out, 0, n, idx);
    return n;
}
/* ChuPai: the seat to move plays (the player's selection, or the computer's choice). True when
 * this play ends the trick; after the last trick the round is scored (state 14). */
F(jboolean, ChuPai)) {
    int idx[33], n, s = cur;
    if (state != 13) return 0;
    if (s == 0) { if (check(0, sel, nsel)) return 0; n = nsel, memcpy(idx, sel, sizeof sel); }
    else n = choose(s, idx);
    if (done == 4) done = 0, memset(chuN, 0, sizeof chuN);
    for (int i = 0; i < n; i++) chu[s][i] = hand[s][idx[i]];
    qsort(chu[s], n, sizeof(int), byKey);
    chuN[s] = n, nsel = 0;
    take(s, idx, n);
    cur = (s + 1) % 4;
    if (++done < 4) return 0;
    int w = best();
    for (int t = 0; t < 4 && w % 2 != zhuang % 2; t++) for (int i = 0; i < chuN[t]; i++) score += points(chu[t][i]);
    lastPairs = pairs(chu[first], chuN[first], esuit(chu[first][0])) > 0;
    first = cur = w;
    if (!cnt[0]) endRound(w);
    return 1;
}
