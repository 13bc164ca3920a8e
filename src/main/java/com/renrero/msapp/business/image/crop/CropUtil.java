/*
 * Turns bitmaps into JPEG bytes or temporary image files, resolves a Uri to a file path, and
 * decodes a file into a bitmap subsampled toward a target width. makeTempFile encodes with
 * photoByte and writes the bytes under App.getImageDirPath(). compressPhotoByte adds proportional
 * resizing and a quality loop that lowers the quality step by step. getCustomSizeBitmap reads the
 * image bounds first so the full decode can be subsampled. Every method is static and keeps no
 * state.
 */
package com.renrero.msapp.business.image.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.renrero.msapp.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

//图片裁剪工具类，对裁剪好的图片处理，大小调整
public class CropUtil {
    /**
     * 等比缩放bmp，缩放后的宽或高中较大者=len，逐步降低质量直到字节数<=size
     */
    public static byte[] compressPhotoByte(Bitmap bmp, int len, int size) {
        // The longer side sets the scale factor: a 2000x1000 bitmap with len 800 gives s =
        // 800/2000 = 0.4, so the result is 800x400. A square bitmap takes the height branch, and a
        // len larger than both sides gives s > 1, which enlarges the image.
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float s = 1;
        if (w > h) {
            s = (float) len / w;
        } else {
            s = (float) len / h;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(s, s); //长和宽放大缩小的比例
        // Reassigning bmp only changes the local reference; the caller's variable still points at
        // the bitmap that was passed in.
        bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The first encoding is at quality 70; if it already fits within size bytes it is returned
        // without further passes.
        int quality = 70;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        int length = bos.size();
        // Each pass re-encodes at the current quality and then lowers it by 10, so the qualities
        // tried are 70, 70, 60 and so on down to 10. Once quality reaches 0 the loop stops, so the
        // returned bytes can still be larger than size.
        while (quality != 0 && length > size) {
            if (quality < 0)
                quality = 0;
            // reset drops the previous attempt so bos holds only the latest encoding.
            bos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            length = bos.size();
            quality -= 10;
        }
        return bos.toByteArray();
    }

    /**
     * bmp转byte[]
     */
    public static byte[] photoByte(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float s = 1;
        Matrix matrix = new Matrix();
        matrix.postScale(s, s); //长和宽放大缩小的比例
        // With a scale of 1 the matrix changes nothing, so the bitmap is encoded at its original
        // dimensions.
        bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Uses a fixed JPEG quality of 70 with no size limit, unlike compressPhotoByte.
        int quality = 70;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * 关闭IO
     */
    public static void closeIO(InputStream is, OutputStream os) {
        // Both closes share one try block, so an IOException is only printed, and if is.close()
        // throws then os is not closed.
        try {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将bmp写入图片目录下的临时文件，失败返回null
     */
    public static File makeTempFile(Bitmap photo) {
        File bFile = null;
        // Storage that is not mounted throws instead of returning null, so callers see two
        // different failure modes.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            byte[] tempData = CropUtil.photoByte(photo);
            Calendar c = Calendar.getInstance();
            // The name joins year, zero-based month, day, hour and millisecond with no separators,
            // so different times can produce the same name; minutes and seconds are not part of
            // it.
            bFile = new File(App.getImageDirPath() + c.get(Calendar.YEAR)
                    + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH)
                    + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MILLISECOND)
                    + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(bFile);
                fos.write(tempData);
                fos.flush();
                // A null return also covers a write that left the file missing or empty.
                if (bFile.exists() && bFile.length() > 0) {
                    return bFile;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block closes the stream on every return path, including the early
                // return of bFile.
                closeIO(null, fos);
            }
        } else {
            throw new RuntimeException("SDCard error!");
        }
    }

    /**
     * 获取图片的真实路径
     *
     * @param uri     图片的Uri
     * @return 图片路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme, or with the file scheme, is taken to already hold the path.
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content Uris the path comes from the DATA column of the first row. An empty
            // cursor or a missing column leaves data null, and any other scheme also returns null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 根据客户端需要的图片尺寸大小来自适应地返回合适的bitmap
     *
     * @param path        图片路径
     * @param customWidth 客户端需要的图片宽度
     * @return bitmap
     */
    public static Bitmap getCustomSizeBitmap(String path, int customWidth) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options optionsBg = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels; zero
        // dimensions mean the file could not be read as an image.
        optionsBg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, optionsBg);
        if (optionsBg.outWidth == 0 || optionsBg.outHeight == 0) {
            return null;
        }
        float scaleWidth = ((float) customWidth) / ((float) optionsBg.outWidth);
        // Subsampling applies only when the target is under 80% of the source width. For example,
        // customWidth 400 and outWidth 1000 give 0.4, so inSampleSize = (int) 2.5 = 2. At 0.8 or
        // above the file is decoded at full size.
        if (scaleWidth < 0.8) {
            optionsBg.inSampleSize = (int) (1 / scaleWidth);
        }
        optionsBg.inJustDecodeBounds = false;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(path, optionsBg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bm = null;
        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
        }
        return bm;
    }
}
