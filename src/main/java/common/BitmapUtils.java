package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * A width x width copy of bitmap turned by degree (clockwise) about its centre, so the size
     * stays the same whatever the angle.
     */
    public static Bitmap rotate(float degree, int width, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) width / bitmap.getHeight());
        matrix.postRotate(degree, width / 2f, width / 2f);
        Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
