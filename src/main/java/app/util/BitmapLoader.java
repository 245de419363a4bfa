/*
 * Decodes a drawable resource into a Bitmap through the context's resources, using default
 * options.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {

    public static Bitmap loadBitmap(Context context, int resId){
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
