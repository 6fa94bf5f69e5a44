/*
 * Reads data behind content Uris through the ContentResolver of the context held by AppContext, so
 * AppContext must first be initialized with a live context. getMediaPath reads the file-path
 * column of the newest row. getContactInfo reads a contact's name and phone, falls back to the
 * phone table when the first query has no phone column, and wraps the two in a ContactInfo.
 */
package com.evdavex.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.evdavex.AppContext;
import com.evdavex.common.util.StringUtils;

public final class MediaUtils {
    /**
     * 获取媒体文件的路径, 主要用于他的图片路径获取
     */
    public static String getMediaPath(final Uri uri) {
        final Context context = AppContext.getContext();
        String path = null;
        final String[] projection = {
                MediaStore.Images.Media.DATA
        };
        final ContentResolver resolver = context.getContentResolver();
        // Rows are sorted newest first by date_added, so the first row is the latest entry; a
        // missing DATA column makes getColumnIndexOrThrow throw, and the catch turns that into a
        // null result.
        final Cursor cur = resolver.query(uri, projection, null, null, "date_added DESC");
        if (cur != null) {
            try {
                final int idx = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // On an empty cursor getString throws and the catch swallows it, leaving path null.
                cur.moveToFirst();
                path = cur.getString(idx);
            } catch (Exception ignore) {
            }
            cur.close();
        }
        return path;
    }

    /**
     * 联系人信息
     */
    public static class ContactInfo {
        public String name;
        public String phone;
        /**
         * True only when both name and phone are non-empty.
         */
        public boolean valid;
    }

    /**
     * 获取联系人信息
     */
    public static ContactInfo getContactInfo(Uri uri) {
        // Name and phone start as empty strings, so a field the lookups don't fill is returned
        // empty.
        String name = "", phone = "";
        boolean valid = false;
        final Context context = AppContext.getContext();
        {
            if (uri != null) {
                final ContentResolver resolver = context.getContentResolver();
                Cursor cursor;
                // for honeycom
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    cursor = resolver.query(uri, null, null, null, null);
                } else {
                    // On newer platforms only the row whose _ID equals the Uri's last segment is
                    // read, with _ID, name and DATA1 at indexes 0, 1 and 2.
                    final String lastSeg = uri.getLastPathSegment();
                    final String[] projection = {ContactsContract.Data._ID,
                            ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.DATA1};
                    final String sel = ContactsContract.Data._ID + "=?";
                    cursor = resolver.query(uri, projection, sel, new String[]{lastSeg}, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    final int idIndex = cursor.getColumnIndex(ContactsContract.Data._ID);
                    final int nameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    final int phoneIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1);
                    // Only an index above 0 counts as present, which fits the projection branch,
                    // where _ID holds index 0.
                    if (nameIndex > 0) {
                        name = cursor.getString(nameIndex);
                    }
                    if (phoneIndex > 0) {
                        phone = cursor.getString(phoneIndex);
                    } else {
                        // With no DATA1 column, this row's id is used to query the phone table,
                        // and the first number found there is taken.
                        final String id = cursor.getString(idIndex);
                        final Cursor pc = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + "=" + id, null, null);
                        if (pc != null && pc.moveToFirst()) {
                            phone = pc.getString(pc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        if (pc != null) {
                            pc.close();
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else {
                // a missing uri is reported as invalid with empty fields
                valid = false;
            }
        }
        final ContactInfo info = new ContactInfo();
        info.name = name;
        info.phone = phone;
        info.valid = valid;
        return info;
    }
}
