/*
 * Board state and rules behind MainUI's native methods: the 9x9 board (index x + y*9, 0 empty,
 * 1..7 a colour), the three next balls, the score, the selected cell, the colours in play, the
 * paint area and one undo step.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define N 9
#define CELLS (N * N)

static int board[CELLS], next[3], score, selX = -1, selY = -1, colours = 4;
static int paintL, paintT, paintR, paintB;
static int undoBoard[CELLS], undoNext[3], undoScore, canUndo;

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_lemon_play_linecolor_MainUI_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    srand((unsigned) time(NULL));
    return JNI_VERSION_1_6;
}

static void drawNext(void) {
    for (int i = 0; i < 3; i++) next[i] = 1 + rand() % colours;
}

/* The next balls go to random empty cells and new ones are drawn; 0 when the board is full. */
static int grow(void) {
    for (int i = 0; i < 3; i++) {
        int empty[CELLS], n = 0;
        for (int c = 0; c < CELLS; c++)
            if (!board[c]) empty[n++] = c;
        if (!n) return 0;
        board[empty[rand() % n]] = next[i];
    }
    drawNext();
    for (int c = 0; c < CELLS; c++)
        if (!board[c]) return 1;
    return 0;
}

/* Whether from can reach to through empty cells, up, down, left and right. */
static int reachable(int from, int to) {
    int seen[CELLS] = {0}, queue[CELLS], head = 0, tail = 0;
    static const int dx[] = {1, -1, 0, 0}, dy[] = {0, 0, 1, -1};
    queue[tail++] = from;
    seen[from] = 1;
    while (head < tail) {
        int c = queue[head++];
        if (c == to) return 1;
        for (int d = 0; d < 4; d++) {
            int x = c % N + dx[d], y = c / N + dy[d], n = x + y * N;
            if (x < 0 || y < 0 || x >= N || y >= N || seen[n] || board[n]) continue;
            seen[n] = 1;
            queue[tail++] = n;
        }
    }
    return 0;
}

JNI(void, InitData)(JNIEnv *env, jobject self) {
    memset(board, 0, sizeof board);
    score = 0;
    selX = selY = -1;
    canUndo = 0;
    drawNext();
    grow();
}

JNI(jboolean, SetBollCount)(JNIEnv *env, jobject self, jint n) {
    if (n < 1 || n > 7) return JNI_FALSE;
    colours = n;
    return JNI_TRUE;
}

JNI(void, SetBolls)(JNIEnv *env, jobject self, jintArray a) { (*env)->GetIntArrayRegion(env, a, 0, CELLS, board); }
JNI(void, GetBolls)(JNIEnv *env, jobject self, jintArray a) { (*env)->SetIntArrayRegion(env, a, 0, CELLS, board); }
JNI(void, SetMidBolls)(JNIEnv *env, jobject self, jintArray a) { (*env)->GetIntArrayRegion(env, a, 0, 3, next); }
JNI(void, GetMidBolls)(JNIEnv *env, jobject self, jintArray a) { (*env)->SetIntArrayRegion(env, a, 0, 3, next); }
JNI(void, SetScore)(JNIEnv *env, jobject self, jint s) { score = s; }
JNI(jint, GetScore)(JNIEnv *env, jobject self) { return score; }
JNI(jint, GetSelX)(JNIEnv *env, jobject self) { return selX; }
JNI(jint, GetSelY)(JNIEnv *env, jobject self) { return selY; }
JNI(void, ClearSel)(JNIEnv *env, jobject self) { selX = selY = -1; }

JNI(void, SetCanPaint)(JNIEnv *env, jobject self, jint l, jint t, jint r, jint b) {
    paintL = l; paintT = t; paintR = r; paintB = b;
}

/*
 * cell is column + row*10, both 1-based, 0 off the board. 0: a ball was selected; 1: the selected
 * ball moved there; -1: an empty cell with nothing selected or no path; 2: off the board or
 * outside the paint area.
 */
JNI(jint, PutDown)(JNIEnv *env, jobject self, jint x, jint y, jint cell) {
    int col = cell % 10 - 1, row = cell / 10 - 1;
    if (x < paintL || x >= paintR || y < paintT || y >= paintB
            || col < 0 || col >= N || row < 0 || row >= N) return 2;
    int to = col + row * N;
    if (board[to]) {
        selX = col;
        selY = row;
        return 0;
    }
    if (selX < 0 || !reachable(selX + selY * N, to)) return -1;
    memcpy(undoBoard, board, sizeof board);
    memcpy(undoNext, next, sizeof next);
    undoScore = score;
    canUndo = 1;
    board[to] = board[selX + selY * N];
    board[selX + selY * N] = 0;
    selX = selY = -1;
    return 1;
}

/* Removes every run of five or more in a row, column or diagonal; 2 points a ball. */
JNI(jboolean, CheckClear)(JNIEnv *env, jobject self) {
    static const int dx[] = {1, 0, 1, 1}, dy[] = {0, 1, 1, -1};
    int marked[CELLS] = {0}, removed = 0;
    for (int c = 0; c < CELLS; c++) {
        if (!board[c]) continue;
        for (int d = 0; d < 4; d++) {
            int x = c % N, y = c / N, len = 0;
            int px = x - dx[d], py = y - dy[d];
            if (px >= 0 && py >= 0 && px < N && py < N && board[px + py * N] == board[c]) continue;
            while (x + dx[d] * len >= 0 && x + dx[d] * len < N && y + dy[d] * len >= 0 && y + dy[d] * len < N
                    && board[x + dx[d] * len + (y + dy[d] * len) * N] == board[c]) len++;
            if (len >= 5)
                for (int i = 0; i < len; i++) marked[x + dx[d] * i + (y + dy[d] * i) * N] = 1;
        }
    }
    for (int c = 0; c < CELLS; c++)
        if (marked[c]) {
            board[c] = 0;
            removed++;
        }
    score += removed * 2;
    return removed > 0;
}

JNI(jboolean, GrowBall3)(JNIEnv *env, jobject self) { return grow() ? JNI_TRUE : JNI_FALSE; }

/* Puts back the board, next balls and score from before the last move, once. */
JNI(jboolean, Back)(JNIEnv *env, jobject self) {
    if (!canUndo) return JNI_FALSE;
    memcpy(board, undoBoard, sizeof board);
    memcpy(next, undoNext, sizeof next);
    score = undoScore;
    selX = selY = -1;
    canUndo = 0;
    return JNI_TRUE;
}

/*
 * The original assets were images hidden from readers; no decoder for them is written here. The
 * placeholder .dmt assets are plain PNG, so the bytes are left as they are.
 */
JNI(void, GetPaiBytes)(JNIEnv *env, jobject self, jbyteArray buf, jint n) {
}
