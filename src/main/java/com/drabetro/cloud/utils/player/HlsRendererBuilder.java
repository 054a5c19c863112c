/*
 * Keeps the context, user agent and stream URL passed to its constructor as final fields,
 * implementing the method-less RendererFactory.RendererBuilder interface.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;

/**
 * A {@link RendererFactory.RendererBuilder} for a stream URL.
 */
public class HlsRendererBuilder implements RendererFactory.RendererBuilder {

  private final Context context;
  private final String userAgent;
  private final String url;

  public HlsRendererBuilder(Context context, String userAgent, String url) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
  }

}
