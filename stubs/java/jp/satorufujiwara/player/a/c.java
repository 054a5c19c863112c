/*
 * Stand-in for the texture-view player's extractor (plain media URI) source builder
 * (jp.satorufujiwara.player.a.c): the same as the HLS builder b.d, since the player stand-in loads
 * nothing: a(uri, userAgent), then buffer segment size a(int) and count b(int), then a() builds the
 * source.
 */
package jp.satorufujiwara.player.a;

import android.net.Uri;

import jp.satorufujiwara.player.b.d;

public class c extends d {

    private c(Uri uri, String userAgent) {
        super(uri, userAgent);
    }

    public static c a(Uri uri, String userAgent) {
        return new c(uri, userAgent);
    }
}
