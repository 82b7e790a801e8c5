/*
 * Keeps bitmaps per URL in a synchronized map of soft references, so the garbage collector may
 * reclaim them; getBitmap returns null for unknown URLs and for reclaimed entries alike.
 */
package app.dealer;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/* 
 * Utility class for caching images
 */
public class ImageCache 
{
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>()); 
	public Bitmap getBitmap(String url) 
	{
		if (!cache.containsKey(url))
			return null;		
		SoftReference<Bitmap> ref = cache.get(url); 
		return ref.get();
	}
	
	public void putBitmap(String url, Bitmap bitmap) 
	{
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}
}
