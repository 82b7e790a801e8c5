package app.dealer;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows a picture from a URL in an ImageView: the placeholder first, then the picture, decoded
 * down to about the given size and cached in memory and on disk (Universal Image Loader).
 */
public class ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader;

    public ImageLoader(Context context) {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void displayImage(String url, int placeholderResId, ImageView view, int requiredSize) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderResId)
                .showImageOnFail(placeholderResId).showImageForEmptyUri(placeholderResId)
                .cacheInMemory(true).cacheOnDisk(true).build();
        loader.displayImage(url, new ImageViewAware(view), options, new ImageSize(requiredSize, requiredSize), null, null);
    }
}
