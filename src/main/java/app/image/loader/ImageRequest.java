package app.image.loader;

import android.content.Context;
import android.widget.ImageView;

/** One picture request: the URL, the placeholder shown until it is loaded or when it fails. */
public class ImageRequest {

    private final Context context;
    private final String url;
    private int placeholderResId;

    ImageRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public ImageRequest placeholder(int resId) {
        placeholderResId = resId;
        return this;
    }

    public void into(ImageView view) {
        new app.dealer.ImageLoader(context).displayImage(url, placeholderResId, view, Math.max(view.getWidth(), 100));
    }
}
