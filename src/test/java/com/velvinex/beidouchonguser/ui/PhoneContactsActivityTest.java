/*
 * Checks that PhoneContactsActivity lists the device's contacts with one row per number, sorted by
 * name, and returns the tapped row's name and digits-only number. A fake provider registered under
 * the contacts authority answers the activity's queries. The screen is first opened without
 * READ_CONTACTS, which must show a toast and the empty text. It is then reopened after
 * deviceHasContacts grants the permission.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: the device's contacts (one row a number, by name) and the tapped one returned. */
public class PhoneContactsActivityTest extends AppTest {

    /** The device's contacts provider as the app queries it: contacts by id, phone numbers by contact id. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Rows are id, name and number. Contact 2 has two numbers, and numbers stored with spaces
         * are expected on screen without them.
         */
        static final String[][] PEOPLE = {{"1", "王 小明", "138 0000 9001"}, {"2", "Li Lei", "13900009002"},
                {"2", "Li Lei", "010 6655 0000"}, {"3", "Anna", "13700009003"}};

        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean phones = uri.getPath().startsWith("/data/phones");
            String id = phones ? null : uri.getLastPathSegment();
            // A selection sets the id: the digits written in it, or, when it holds none (as with a
            // ? placeholder), the first argument.
            if (selection != null) id = selection.replaceAll("\\D", "").isEmpty() ? args[0] : selection.replaceAll("\\D", "");
            List<String[]> rows = new ArrayList<>();
            // Phone queries keep every row of the id, or all rows when there is no id. Contact
            // queries keep only the first match, so contact 2 gives one row.
            for (String[] p : PEOPLE) if ((id == null || p[0].equals(id)) && (phones || rows.isEmpty())) rows.add(p);
            // Any sort order sorts by name: Anna, Li Lei, then 王 小明, because String.compareTo
            // compares UTF-16 units.
            if (sortOrder != null) rows.sort((a, b) -> a[1].compareTo(b[1]));
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] p : rows) c.addRow(new Object[]{p[0], p[1], p[2]});
            if (projection == null) return c;
            // A projection may name only these three columns; each one is copied by name from the
            // full cursor.
            MatrixCursor out = new MatrixCursor(projection);
            while (c.moveToNext()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(c.getColumnIndex(projection[i]));
                out.addRow(row);
            }
            return out;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Also used by UserPassengerActivityTest. It grants READ_CONTACTS to the application and
     * registers the fake provider.
     */
    static void deviceHasContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void listsTheDeviceContactsAndReturnsTheTappedOne() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        open(PhoneContactsActivity.class);
        assertEquals("需要授权才能使用，请重新授权。", toast());
        assertScreen("暂无联系人");
        app.current().finish();
        app.waitFor(100);

        deviceHasContacts();
        open(PhoneContactsActivity.class);
        assertScreen("username: Anna\n  number: 13700009003\n  username: Li Lei\n  number: 13900009002\n"
                + "  username: Li Lei\n  number: 01066550000\n  username: 王 小明\n  number: 13800009001\n");
        Activity screen = app.current();
        // Position 2 is Li Lei's second number, so the result must carry that row and not the
        // contact's first number.
        app.clickItem(view("rv_list"), 2);
        app.waitFor(200);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Li Lei", shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals("01066550000", shadowOf(screen).getResultIntent().getStringExtra("phone"));
    }
}
