/*
 * Tests Storage's buffered writes, SharedStorage's typed values and MediaUtils' lookups of media
 * paths and contact details. setUp points AppContext at the Robolectric application before each
 * test. Content queries go to CursorProvider, and cursor() registers the answer for a uri, so each
 * MediaUtils call sees only the rows a test put there.
 */
package com.evdavex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.evdavex.AppContext;
import com.evdavex.core.data.KeyValueStore;
import com.evdavex.media.MediaUtils;
import com.uzmap.pkg.uzcore.CursorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        AppContext.initialize(context).setContext(context);
    }

    private static MatrixCursor cursor(Uri uri, String[] columns, Object... row) {
        MatrixCursor cursor = new MatrixCursor(columns);
        // With no row values the cursor has columns but no rows, which gives the not-found case; a
        // later call for the same uri replaces the earlier cursor.
        if (row.length > 0) {
            cursor.addRow(row);
        }
        CursorProvider.CURSORS.put(uri.toString(), cursor);
        return cursor;
    }

    @Test
    public void storageKeepsWritesUntilFlush() {
        Storage storage = Storage.getInstance();
        storage.put("count", 5);
        assertEquals(5, storage.get("count"));
        // A fresh KeyValueStore sees only persisted data, so before flush the key still reads as
        // missing.
        assertEquals("", new KeyValueStore().get("count"));
        storage.flush();
        // The int 5 is persisted and read back as the double 5.0.
        assertEquals(5.0, new KeyValueStore().get("count"));
        // A NaN put leaves the stored 5.0 in place. A null put removes the key, and flushing that
        // removal clears it from the store too.
        storage.put("count", Double.NaN);
        assertEquals(5.0, storage.get("count"));
        storage.put("count", null);
        assertEquals("", storage.get("count"));
        storage.flush();
        assertEquals("", new KeyValueStore().get("count"));
    }

    @Test
    public void sharedStorageRoundTripsTypedValues() {
        SharedStorage storage = SharedStorage.getInstance();
        storage.setValue("n", 2);
        storage.setValue("b", true);
        storage.setValue("s", "text");
        // Numbers come back as doubles, so 2 reads as 2.0, while booleans and strings keep their
        // type.
        assertEquals(2.0, storage.getValue("n"));
        assertEquals(true, storage.getValue("b"));
        assertEquals("text", storage.getValue("s"));
        storage.remove("s");
        assertEquals("", storage.getValue("s"));
    }

    @Test
    public void mediaPathIsTheDataColumn() {
        Robolectric.setupContentProvider(CursorProvider.class, MediaStore.AUTHORITY);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        String[] columns = {MediaStore.Images.Media.DATA};
        cursor(uri, columns, "/sdcard/DCIM/a.jpg");
        assertEquals("/sdcard/DCIM/a.jpg", MediaUtils.getMediaPath(uri));
        cursor(uri, columns);
        assertNull(MediaUtils.getMediaPath(uri));
    }

    @Test
    public void contactInfoTakesNameAndPhone() {
        Robolectric.setupContentProvider(CursorProvider.class, ContactsContract.AUTHORITY);
        Uri uri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "5");
        cursor(uri, new String[]{"_id", "display_name", "data1"}, 5, "Ann", "555-1");
        MediaUtils.ContactInfo info = MediaUtils.getContactInfo(uri);
        assertEquals("Ann", info.name);
        assertEquals("555-1", info.phone);
        assertTrue(info.valid);

        cursor(uri, new String[]{"_id", "display_name"}, 5, "Ann");
        // When the Data row has no data1 column, the phone comes from a second query on the Phone
        // content uri.
        cursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"}, "555-2");
        assertEquals("555-2", MediaUtils.getContactInfo(uri).phone);

        info = MediaUtils.getContactInfo(null);
        assertFalse(info.valid);
        // A null uri gives an invalid result whose name and phone are both empty strings, not
        // null, since the joined text is empty.
        assertEquals("", info.name + info.phone);
    }
}
