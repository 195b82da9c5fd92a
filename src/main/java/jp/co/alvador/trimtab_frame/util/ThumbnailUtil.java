package jp.co.alvador.trimtab_frame.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class ThumbnailUtil
{
    private ThumbnailUtil(){}

    /**
     * Uses the ratio of the shorter side. Example: 1200x800 with a 300x300 request gives
     * heightRatio 3 and widthRatio 4; since width > height, the result is 3. An image within
     * bounds gives 1.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ( height > reqHeight || width > reqWidth )
        {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round( (float) height / (float) reqHeight );
            final int widthRatio = Math.round( (float) width / (float) reqWidth );

            // Use the ratio of the shorter side as inSampleSize value.
            inSampleSize = width > height ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
    public static Bitmap createThumbnail(Resources res, int resId, int width, int height){
        Bitmap source = BitmapFactory.decodeResource( res, resId );
        // OPTIONS_RECYCLE_INPUT recycles source, so it must not be used after this call.
        return ThumbnailUtils.extractThumbnail( source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT );
    }
}
