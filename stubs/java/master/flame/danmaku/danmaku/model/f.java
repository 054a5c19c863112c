/*
 * Stand-in for DanmakuFlameMaster's danmaku timer (master.flame.danmaku.danmaku.model.f).
 */
package master.flame.danmaku.danmaku.model;

public class f {
}
