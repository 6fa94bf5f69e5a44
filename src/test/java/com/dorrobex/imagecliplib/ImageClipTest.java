/*
 * Runs the ImageClip module in Robolectric against a generated 300x200 png written to the cache
 * folder. Each test builds a UZModuleContext from the picture's path plus extra JSON, calls one
 * jsmethod_, and reads the context's first result. For file results, result() also checks that the
 * output is closed before decoding it. Each pixel's colour encodes its own position, so a matching
 * pixel shows exactly which source pixel a clip copied.
 */
package com.dorrobex.imagecliplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageClipTest {
    private Activity activity;
    private ImageClip module;
    private Bitmap picture;
    private String path;

    /**
     * A 300x200 png whose pixels tell their own x and y.
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ImageClip(new UZWebView(activity));
        picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                // Green carries x and blue carries y under full alpha. An x above 255 spills into
                // red, e.g. x=260, y=5 gives 0xFF010405, and since y stays below 256 every pixel
                // is distinct.
                picture.setPixel(x, y, 0xFF000000 | x << 8 | y);
            }
        }
        path = new File(activity.getCacheDir(), "picture.png").getPath();
        FileOutputStream out = new FileOutputStream(path);
        // PNG is lossless, so the decoded file holds exactly these pixels and getPixel comparisons
        // hold.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private UZModuleContext call(String args) throws Exception {
        // args is spliced in after the path member, so it must be empty or start with a comma.
        return new UZModuleContext("{\"path\":\"" + path + "\"" + args + "}");
    }

    /**
     * The written result, which this process must no longer hold open.
     */
    private static Bitmap result(UZModuleContext context) throws Exception {
        File file = new File(context.getResults().get(0).getString("path"));
        // The canonical path of an entry under /proc/self/fd resolves to the file that descriptor
        // has open, so a match means the process still holds the result open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void clipCopiesTheRect() throws Exception {
        UZModuleContext context = call(",\"rect\":{\"x\":10,\"y\":20,\"w\":30,\"h\":40}");
        module.jsmethod_clip(context);
        Bitmap clip = result(context);
        assertEquals(30, clip.getWidth());
        assertEquals(40, clip.getHeight());
        assertEquals(picture.getPixel(10, 20), clip.getPixel(0, 0));
        // The rect spans x 10..39 and y 20..59, so its last pixel (29,39) comes from (39,59).
        assertEquals(picture.getPixel(39, 59), clip.getPixel(29, 39));
    }

    @Test
    public void clipOfRectOutsideThePictureGetsNoAnswer() throws Exception {
        // x 290 plus w 30 reaches 320, past the 300 px width, and the module then sends no result
        // at all.
        UZModuleContext context = call(",\"rect\":{\"x\":290,\"y\":0,\"w\":30,\"h\":40}");
        module.jsmethod_clip(context);
        assertEquals(0, context.getResults().size());
    }

    @Test
    public void roundBitmapIsTheCentredSquareWithClearCorners() throws Exception {
        UZModuleContext context = call("");
        module.jsmethod_getRoundBitmap(context);
        Bitmap round = result(context);
        assertEquals(200, round.getWidth());
        assertEquals(200, round.getHeight());
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        // The 200 px square sits at x 50..249, so its centre (100,100) is source pixel (150,100),
        // while the corner outside the circle has alpha 0.
        assertEquals(picture.getPixel(150, 100), round.getPixel(100, 100));
    }

    @Test
    public void imageSizeIsWidthAndHeight() throws Exception {
        UZModuleContext context = call("");
        module.jsmethod_getImageSize(context);
        JSONObject size = context.getResults().get(0);
        assertEquals(300, size.getInt("w"));
        assertEquals(200, size.getInt("h"));
    }

    @Test
    public void clearCacheEmptiesTheSaveFolder() throws Exception {
        // With no rect the clip still leaves one file in files/imageClip, which gives clearCache
        // something to remove.
        module.jsmethod_clip(call(""));
        File dir = new File(activity.getFilesDir(), "imageClip");
        assertEquals(1, dir.list().length);
        UZModuleContext context = call("");
        module.jsmethod_clearCache(context);
        assertEquals(0, dir.list().length);
        assertTrue(context.getResults().get(0).getBoolean("status"));
    }
}
