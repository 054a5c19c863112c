/*
 * Stand-in for DanmakuFlameMaster's single danmaku item (master.flame.danmaku.danmaku.model.d).
 */
package master.flame.danmaku.danmaku.model;

public abstract class d {
}
