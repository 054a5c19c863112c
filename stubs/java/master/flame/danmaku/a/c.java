/*
 * Stand-in for DanmakuFlameMaster's draw handler (master.flame.danmaku.a.c): only its callback
 * type, c.a: a() prepared, a(f) timer update, a(d) danmaku shown, b() drawing finished.
 */
package master.flame.danmaku.a;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;

public final class c {

    public interface a {

        void a();

        void a(f timer);

        void a(d danmaku);

        void b();
    }
}
