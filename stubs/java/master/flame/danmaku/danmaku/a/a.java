/*
 * Stand-in for DanmakuFlameMaster's danmaku parser base (master.flame.danmaku.danmaku.a.a):
 * a() parses the danmaku to show.
 */
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.l;

public abstract class a {

    protected abstract l a();
}
