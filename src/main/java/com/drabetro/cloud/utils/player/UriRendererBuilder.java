/*
 * Stores a context, user agent and media Uri for a renderer builder; the constructor only assigns
 * them, and RendererFactory.RendererBuilder declares no methods.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;
import android.net.Uri;

/**
 * A {@link RendererFactory.RendererBuilder} for a media {@link Uri}.
 */
public class UriRendererBuilder implements RendererFactory.RendererBuilder {

  private final Context context;
  private final String userAgent;
  private final Uri uri;

  public UriRendererBuilder(Context context, String userAgent, Uri uri) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
  }

}
