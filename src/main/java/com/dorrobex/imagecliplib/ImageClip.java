/*
 * Runs image operations called from script: cutting a rectangle out of a local image, masking an
 * image into rounded or circular form, reading an image's size, and emptying the output folder.
 * Each jsmethod_ entry reads its arguments from the UZModuleContext, resolves the path with
 * makeRealPath and decodes it with UZUtility.getLocalImage. Results go back through
 * context.success. Clipped and rounded images are saved in SAVE_DIR under a millisecond-timestamp
 * name that has no extension.
 */
package com.dorrobex.imagecliplib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageClip extends UZModule {

    /**
     * Field initializers run after super(webView) returns, so context() is called once the base
     * module is built; clearCache empties this same folder.
     */
    private String SAVE_DIR = context().getFilesDir() + "/imageClip/";

    public ImageClip(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_clip(UZModuleContext context) {
        String path = context.optString("path");
        JSONObject rect = context.optJSONObject("rect");
        int x = 0;
        int y = 0;
        // With no rect argument the clip is the 50x50 square at the origin; with a rect, a missing
        // x or y reads as 0 and a missing w or h reads as 50.
        int w = 50;
        int h = 50;
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optInt("w", 50);
            h = rect.optInt("h", 50);
        }
        File dir = new File(SAVE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //需要将path转换成真实路径
        Bitmap img = UZUtility.getLocalImage(context.makeRealPath(path));

        if (img != null) {
            // A rect outside the image returns without any callback; comparing w with width minus
            // x avoids computing x + w. Example: width 100, x 60, w 50 gives 50 > 40, so it
            // returns.
            if (x < 0 || y < 0 || w <= 0 || h <= 0
                    || w > img.getWidth() - x || h > img.getHeight() - y) {
                return;
            }
            Bitmap clipBitmap = Bitmap.createBitmap(img, x, y, w, h, null, true);
            try {
                File newImg = new File(dir, System.currentTimeMillis() + "");
                FileOutputStream out = new FileOutputStream(newImg);
                clipBitmap.compress(getFileType(path), 100, out);
                out.close();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("path", newImg.getAbsolutePath());
                    context.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the format by suffix only: a path ending in png, case-sensitive, gives PNG, and
     * anything else, including null or .PNG, gives JPEG.
     */
    public Bitmap.CompressFormat getFileType(String path) {
        if (path != null && path.endsWith("png")) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    public void jsmethod_getRoundBitmap(UZModuleContext context) {
        String path = context.makeRealPath(context.optString("path"));
        // A missing radius reads as -1, which toRoundBitmap treats as not positive and turns into
        // a full circle.
        double radius = context.optDouble("radius", -1);

        Bitmap img = UZUtility.getLocalImage(path);

        if (img != null) {
            File dir = new File(SAVE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Any failure while masking, writing the file or building the reply is printed, and no
            // success is sent.
            try {
                Bitmap clipBitmap = toRoundBitmap(img, (float) radius);
                File newImg = new File(dir, System.currentTimeMillis() + "");
                FileOutputStream out = new FileOutputStream(newImg);
                clipBitmap.compress(getFileType(path), 100, out);
                out.close();
                JSONObject ret = new JSONObject();
                ret.put("path", newImg.getAbsolutePath());
                context.success(ret, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the image can't be decoded, no callback is made at all.
     */
    public void jsmethod_getImageSize(UZModuleContext context) {
        String path = context.optString("path");
        Bitmap img = UZUtility.getLocalImage(context.makeRealPath(path));
        if (img == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("w", img.getWidth());
            ret.put("h", img.getHeight());
            context.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops to a centered square on the shorter side and draws it through a rounded mask. Example:
     * 200x100 gives roundPx 50 and clip 50, so src (50,0,150,100) is drawn onto dst (0,0,100,100)
     * in a 100x100 output. A taller image keeps its top square. The ints are divided before
     * conversion, so width 201 with height 100 gives clip 50 and a 101-wide src scaled into 100.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx = 0;
        float left = 0, top = 0, right = 0, bottom = 0;
        float dst_left = 0, dst_top = 0, dst_right = 0, dst_bottom = 0;
        if (width <= height) {
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A positive radius gives rounded corners; otherwise roundPx, half the side, turns the
        // square into a circle.
        if (radius > 0) {
            canvas.drawRoundRect(rectF, radius, radius, paint);
        } else {
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        }
        // SRC_IN keeps source pixels only where the mask already has alpha, so the image takes the
        // mask's shape and the grey paint color never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 清除缓存函数
     */
    public void jsmethod_clearCache(UZModuleContext context) {
        try {
            // Success is sent in both branches, and status tells whether deleting the folder's
            // files threw.
            FileUtils.deleteAllFiles(new File(SAVE_DIR));
            JSONObject ret = new JSONObject();
            ret.put("status", true);
            context.success(ret, false);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", false);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            context.success(ret, false);
        }
    }

}
