/*
 * Stand-in for ExoPlayer v1's text.Cue (one piece of timed text).
 */
package com.google.android.exoplayer.text;

public class Cue {
}
