/*
 * Loads the image at the first path in urls into the form's image view. Paths starting with
 * "content" are decoded through the uri; others are decoded from the file with the 1 and 1 sizes
 * passed to decodeSampledBitmap. On success, the bitmap is also stored on the form and the add
 * button switches to the replace-image text. A null bitmap leaves the form unchanged.
 */
package com.velverex;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.io.File;

class LoadImageRunnable implements Runnable
{
    final VehicleProfileForm.LoadImageTask task;
    final String[] urls;
    
    LoadImageRunnable(VehicleProfileForm.LoadImageTask task, String[] urls)
    {
        this.task = task;
        this.urls = urls;
    }
    
    @Override
    public void run()
    {
        Uri uri = Uri.parse(this.urls[0]);
        File file = new File(this.urls[0]);
        if (file.getAbsolutePath() != null)
        {
            Bitmap bitmap;
            // Content paths are decoded through the uri, plain files directly
            if (this.urls[0].startsWith("content"))
                bitmap = DealershipApplication.decodeBitmapFromUri(file, uri, this.task.form);
            else
                bitmap = DealershipApplication.decodeSampledBitmap(file, 1, 1);
            if (bitmap != null)
            {
                this.task.form.bitmap = bitmap;
                this.task.form.imageView.setImageBitmap(bitmap);
                this.task.form.addImageButton.setText(R.string.replace_image);
            }
        }
    }
}
