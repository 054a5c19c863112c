/*
 * Stand-in for DanmakuFlameMaster's danmaku collection (master.flame.danmaku.danmaku.model.android.e),
 * here always empty.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.l;

public class e implements l {
}
