package com.drabetro.cloud.utils.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The DRM callback of {@link DashRendererBuilder} for streams that need no key of their own.
 */
public class DefaultDashCallback implements MediaDrmCallback {
}
