/*
 * Stand-in for ExoPlayer v1's ExoPlaybackException: the error type a player reports.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
