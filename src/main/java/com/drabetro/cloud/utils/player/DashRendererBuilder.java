/*
 * Stores a context, a user agent, a DRM callback and a stream URL that is made to end in a
 * manifest path, implementing the method-less RendererFactory.RendererBuilder.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;

/**
 * A {@link RendererFactory.RendererBuilder} whose URL always ends with "/Manifest".
 */
public class DashRendererBuilder implements RendererFactory.RendererBuilder {

  private final Context context;
  private final String userAgent;
  private final String url;
  private final MediaDrmCallback drmCallback;

  public DashRendererBuilder(Context context, String userAgent, String url,
      MediaDrmCallback drmCallback) {
    this.context = context;
    this.userAgent = userAgent;
    // The match ignores case, but the stored URL keeps its own case: "video/stream" becomes
    // "video/stream/Manifest", while "video/MANIFEST" is kept unchanged.
    this.url = Util.toLowerInvariant(url).endsWith("/manifest") ? url : url + "/Manifest";
    this.drmCallback = drmCallback;
  }

}
