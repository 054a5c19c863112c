package com.drabetro.cloud.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.ImageLoaderUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Showing and preparing the app's images: news images with their fallback, the app's logo, a
 * video's still, photos made smaller for upload.
 */
public class AppImageUtils {
    /** Longest side of a photo made ready for upload. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    /** Settings key of the address the saved logo came from (the home screens save both). */
    private static final String LOGO_URL_KEY = "appicon_http_path";

    /** Shows the image at url in imageView; a blank address or a failed load shows failRes. */
    public static void setNewsItemImage(Context context, String url, ImageView imageView,
                                        DisplayImageOptions options, final int failRes) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(failRes);
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(failRes);
            }
        });
    }

    /**
     * Shows the logo of the start data in logoView in place of titleView. The logo saved from an
     * earlier start shows at once and true is returned. Otherwise the title shows, the logo is
     * loaded for listener (which shows and saves it) and false is returned; false too when the
     * start data has no logo.
     */
    public static boolean displayAppLogo(SplashStartEntity entity, Context context, ImageView logoView,
                                         TextView titleView, ImageLoadingListener listener) {
        String url = entity == null || entity.getDisplay() == null ? null : entity.getDisplay().getLogo();
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Bitmap saved = null;
        if (url.equals(XmlUtils.getInstance(context).getKeyStringValue(LOGO_URL_KEY, ""))) {
            saved = savedLogo();
        }
        if (saved != null) {
            logoView.setImageBitmap(saved);
            logoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            return true;
        }
        logoView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(url, listener);
        return false;
    }

    /** The app's account logo on the sign-in page: the saved logo, else the app's icon. */
    public static void setAccountIcon(Context context, ImageView imageView) {
        Bitmap saved = savedLogo();
        if (saved != null) {
            imageView.setImageBitmap(saved);
        } else {
            imageView.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        }
    }

    /** The app's account logo in a title bar. */
    public static void setAccountTitleIcon(Context context, ImageView imageView) {
        setAccountIcon(context, imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    private static Bitmap savedLogo() {
        File file = new File(ImageLoaderUtil.IMAGE_FOLDER_PATH + "logo.png");
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** The photo at path decoded at most UPLOAD_MAX_SIDE pixels on its longest side; null if unreadable. */
    public static Bitmap compressBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > UPLOAD_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A still of the video at path, cropped to width by height; null if none can be made. */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoBitmap(String path, int width, int height) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** The bitmap as JPEG in Base64, on one line. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Loads the image at url into view: as its picture for an image view, else as its background. */
    public static void setImageForView(View view, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View ignored, Bitmap loadedImage) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                } else {
                    view.setBackground(new BitmapDrawable(view.getResources(), loadedImage));
                }
            }
        });
    }
}
