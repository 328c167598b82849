/*
 * Reads every phone number stored in the device contacts into PhoneContacts objects, one per
 * number, ordered by display name.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.velvinex.beidouchonguser.model.PhoneContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录（需 READ_CONTACTS 权限）
 */
public class ContactUtils {

    /**
     * 通讯录中每个号码一条，按姓名排序；号码去掉空格
     */
    public static List<PhoneContacts> getAllContacts(Context context) {
        List<PhoneContacts> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The phone data table is queried rather than the contacts table, so it returns one row
        // per number and a person with two numbers appears twice under the same name.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // query may return null, and in that case an empty list is returned.
        if (cursor == null) return contacts;
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Only ordinary spaces are removed, so dashes, brackets and a leading + stay in
                // the number; a null name stays null.
                contacts.add(new PhoneContacts(name, number == null ? "" : number.replace(" ", "")));
            }
        } finally {
            // The cursor is closed in the finally block so it is not leaked if reading a row
            // fails.
            cursor.close();
        }
        return contacts;
    }
}
