/*
 * Stand-in for DanmakuFlameMaster's collection of danmaku (master.flame.danmaku.danmaku.model.l).
 */
package master.flame.danmaku.danmaku.model;

public interface l {
}
