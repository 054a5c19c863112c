/*
 * Stand-in for DanmakuFlameMaster's DanmakuView: a view that shows nothing. a(parser, context)
 * prepares it and then tells the callback (c.a.a()) on the main thread; l() starts, h() pauses,
 * g() tells whether it is prepared, a(boolean) sets the drawing cache, which it does not use.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.a.c;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private c.a callback;
    private boolean prepared;
    private boolean started;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drawing cache on or off. */
    public void a(boolean enabled) {
    }

    public void setCallback(c.a callback) {
        this.callback = callback;
    }

    /** Prepares with a parser and settings, then reports prepared to the callback. */
    public void a(master.flame.danmaku.danmaku.a.a parser, DanmakuContext context) {
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    /** Whether it is prepared. */
    public boolean g() {
        return prepared;
    }

    /** Pauses. */
    public void h() {
        started = false;
    }

    /** Starts. */
    public void l() {
        started = true;
    }
}
