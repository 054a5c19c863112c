/*
 * Holds the context, user agent, stream URL and DRM callback given to its constructor. It only
 * stores them, and RendererFactory.RendererBuilder, which it implements, declares no methods.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * A {@link RendererFactory.RendererBuilder} for a stream URL with a DRM callback.
 */
public class DrmRendererBuilder implements RendererFactory.RendererBuilder {

  private final Context context;
  private final String userAgent;
  private final String url;
  private final MediaDrmCallback drmCallback;

  public DrmRendererBuilder(Context context, String userAgent, String url,
      MediaDrmCallback drmCallback) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
    this.drmCallback = drmCallback;
  }

}
