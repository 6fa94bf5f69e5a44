/*
 * Follows WidgetUpdater through a whole widget life in one run, and checks that CodesHelper's
 * loaders fall back to empty results. The first test builds a zip with a normal entry and one
 * whose name climbs out of its folder. It then checks when applyUpdate accepts the zip, where its
 * files land, and how a changed stored version name triggers a fresh extraction.
 */
package com.uzmap.pkg.uzcore.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.evdavex.AppContext;
import com.uzmap.pkg.uzcore.AppController;
import com.uzmap.pkg.uzcore.AppStart;
import com.uzmap.pkg.uzcore.uzmodule.ModuleRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdaterTest {

    /**
     * Each entry's content is its own name; names are written as given, so "../x" keeps its parent
     * step.
     */
    private static File zip(File file, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
            out.closeEntry();
        }
        out.close();
        return file;
    }

    /**
     * The widget's life in one run, since WidgetUpdater keeps its first context: no update before
     * the first extraction, the first launch, an update, then a new app version.
     */
    @Test
    public void widgetIsExtractedUpdatedAndExtractedAgainOnNewVersion() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppContext.initialize(context).setContext(context);
        WidgetUpdater.init(context);
        File data = new File(context.getApplicationInfo().dataDir);
        File update = zip(new File(data, "update.zip"), "widget/html/a.js", "../x");
        // Before any extraction, applyUpdate refuses version 3 and leaves the zip in place.
        assertFalse(WidgetUpdater.applyUpdate(3, update.getPath(), null));
        assertTrue(update.exists());

        AppController app = AppStart.launch(AppStart.launcherIntent());
        File index = new File(WidgetUpdater.getWidgetDir(), "index.html");
        assertTrue(index.exists());
        assertEquals("file://" + index.getPath(), shadowOf(AppStart.page(app)).getLastLoadedUrl());
        assertTrue(WidgetUpdater.isAvailable());
        // A freshly extracted widget has sub version 0.
        assertEquals(0, WidgetUpdater.getSubVersion());

        // The "widget/" prefix maps to the widget folder, so widget/html/a.js lands there as
        // html/a.js. The "../x" entry does not appear as x in the data folder, and the zip is
        // deleted once applied.
        assertTrue(WidgetUpdater.applyUpdate(3, update.getPath(), null));
        assertTrue(new File(WidgetUpdater.getWidgetDir(), "html/a.js").exists());
        assertFalse(new File(data, "x").exists());
        assertFalse(update.exists());
        assertEquals(3, WidgetUpdater.getSubVersion());

        // A stored version_name that differs from the app's own makes checkUpdate treat this as a
        // new version, returning false while it re-extracts in the background. Deleting index.html
        // first lets its reappearance prove the extraction ran.
        context.getSharedPreferences("inc_package", Context.MODE_PRIVATE).edit()
                .putString("version_name", "0.9").commit();
        assertTrue(index.delete());
        assertFalse(WidgetUpdater.checkUpdate(null));
        while (WidgetUpdater.isUpdating()) {
            Thread.sleep(20);
        }
        assertTrue(index.exists());
        // Re-extraction resets the sub version from 3 back to 0.
        assertEquals(0, WidgetUpdater.getSubVersion());
    }

    /**
     * The asset names stay hidden, so each load finds no asset and gives its empty result.
     */
    @Test
    public void codesHelperLoadsGiveEmptyResultsWithoutTheirAssets() {
        Application context = RuntimeEnvironment.getApplication();
        AppContext.initialize(context);
        assertNotNull(CodesHelper.loadSecKeystore(context));
        assertEquals("", CodesHelper.readEncodedAsset());
        assertSame(ModuleRegistry.getInstance(), CodesHelper.loadModuleJson(context));
    }
}
