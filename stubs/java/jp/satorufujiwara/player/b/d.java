/*
 * Stand-in for the texture-view player's HLS source builder (jp.satorufujiwara.player.b.d):
 * a(uri, userAgent), then buffer segment size a(int) and count b(int), then a() builds the source.
 * The buffer sizes are taken and unused: the player stand-in loads nothing.
 */
package jp.satorufujiwara.player.b;

import android.net.Uri;

import jp.satorufujiwara.player.g;

public class d {

    private final Uri uri;
    private final String userAgent;
    private int segmentSize;
    private int segmentCount;

    protected d(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    public static d a(Uri uri, String userAgent) {
        return new d(uri, userAgent);
    }

    public d a(int bufferSegmentSize) {
        segmentSize = bufferSegmentSize;
        return this;
    }

    public d b(int bufferSegmentCount) {
        segmentCount = bufferSegmentCount;
        return this;
    }

    public g a() {
        return new g(uri, userAgent);
    }
}
