/*
 * Registers a test ContentProvider under ContactsContract.AUTHORITY, creates JL_Phone on the
 * application and waits for ContactsManager to hold its contacts. It then checks
 * getFirstNumberByName three ways: by display name, by the initials of the sort key, and with an
 * unknown name, where the name itself comes back.
 */
package com.jieli.jl_phone;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jieli.component.phone.ContactsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JL_PhoneTest {

    /** The phone's contacts: one row per number, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds display name, sort key and number, in that order; query maps them to
         * columns by the projection's names.
         */
        private static final String[][] ROWS = {
                {"张三", "zhang san", "138 0000 0001"},
                {"李四", "li si", "13900000002"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Built on the caller's projection, so columns other than the three known ones stay
            // null; selection, arguments and sort order are ignored and every query returns both
            // rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(projection[i])) {
                        values[i] = row[0];
                    } else if ("sort_key".equals(projection[i])) {
                        values[i] = row[1];
                    } else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i])) {
                        values[i] = row[2];
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void findsTheNumberByNameOrPinyinAndReturnsTheNameWhenUnknown() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before JL_Phone is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        JL_Phone phone = new JL_Phone(app);
        // Polls up to 500 times at 10 ms, about five seconds, while getContacts is still null; if
        // it never fills, the loop just ends and the assertions fail.
        for (int i = 0; i < 500 && ContactsManager.getInstance(app).getContacts() == null; i++) {
            Thread.sleep(10);
        }

        assertEquals("13900000002", phone.getFirstNumberByName("李四"));
        // "zs" matches the initials of the sort key "zhang san", and the number comes back with
        // its spaces as stored.
        assertEquals("138 0000 0001", phone.getFirstNumberByName("zs"));
        // No contact is named 王五, so the lookup returns the name it was given.
        assertEquals("王五", phone.getFirstNumberByName("王五"));
    }
}
