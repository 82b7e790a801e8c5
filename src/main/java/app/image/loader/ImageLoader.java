package app.image.loader;

import android.content.Context;

/** Starts a picture request: ImageLoader.from(context).load(url).into(view). */
public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader from(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(String url) {
        return new ImageRequest(context, url);
    }
}
