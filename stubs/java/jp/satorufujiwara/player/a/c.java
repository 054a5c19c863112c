/*
 * Stand-in for the texture-view player's extractor (plain media URI) source builder (jp.satorufujiwara.player.a.c):
 * a(uri, userAgent), then buffer segment size a(int) and count b(int), then a() builds the source.
 * The buffer sizes are taken and unused: the player stand-in loads nothing.
 */
package jp.satorufujiwara.player.a;

import android.net.Uri;

import jp.satorufujiwara.player.g;

public class c {

    private final Uri uri;
    private final String userAgent;
    private int segmentSize;
    private int segmentCount;

    private c(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    public static c a(Uri uri, String userAgent) {
        return new c(uri, userAgent);
    }

    public c a(int bufferSegmentSize) {
        segmentSize = bufferSegmentSize;
        return this;
    }

    public c b(int bufferSegmentCount) {
        segmentCount = bufferSegmentCount;
        return this;
    }

    public g a() {
        return new g(uri, userAgent);
    }
}
