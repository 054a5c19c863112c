/*
 * Stand-in for the texture-view player's VideoTextureView (jp.satorufujiwara.player): a plain view
 * that shows nothing but its background, as the player stand-in renders no video.
 */
package jp.satorufujiwara.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoTextureView extends View {

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
