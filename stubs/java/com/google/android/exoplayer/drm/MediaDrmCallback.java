/*
 * Stand-in for ExoPlayer v1's drm.MediaDrmCallback, the type of the callback that fetches DRM
 * licences. Nothing here asks for a licence (no DRM session is run), so it declares no methods.
 */
package com.google.android.exoplayer.drm;

public interface MediaDrmCallback {
}
