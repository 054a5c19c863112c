/*
 * Stand-in for the texture-view player's video source (jp.satorufujiwara.player.g): the stream
 * address and user agent that the source builders b.d (HLS) and a.c (other URIs) make.
 */
package jp.satorufujiwara.player;

import android.net.Uri;

public class g {

    final Uri uri;
    final String userAgent;

    public g(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }
}
