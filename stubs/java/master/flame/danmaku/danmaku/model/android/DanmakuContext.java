/*
 * Stand-in for DanmakuFlameMaster's DanmakuContext (display settings): the setters that
 * TvExoplayerView chains take their values and return the context; the danmaku view stand-in
 * draws nothing, so no setting is read.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {

    private DanmakuContext() {
    }

    /** Creates a context. */
    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** Danmaku style and its value. */
    public DanmakuContext a(int style, float value) {
        return this;
    }

    /** Merging of duplicate danmaku. */
    public DanmakuContext a(boolean enabled) {
        return this;
    }

    /** Scroll speed factor. */
    public DanmakuContext b(float factor) {
        return this;
    }

    /** Text scale. */
    public DanmakuContext a(float scale) {
        return this;
    }

    /** Maximum lines per danmaku type. */
    public DanmakuContext a(Map<Integer, Integer> maxLines) {
        return this;
    }

    /** Overlap prevention per danmaku type. */
    public DanmakuContext b(Map<Integer, Boolean> preventOverlapping) {
        return this;
    }

    /** Maximum danmaku on screen. */
    public DanmakuContext a(int maxCount) {
        return this;
    }
}
