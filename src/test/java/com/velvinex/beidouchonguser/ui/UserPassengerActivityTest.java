package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27: the saved-people list (header form + swipe rows): list, add (empty fields refused, or
 * picked from the phone's contacts), delete with confirm, and the entry returned to the caller.
 * UserContactsActivityTest and UserAddressActivityTest run the same on their screens.
 */
public class UserPassengerActivityTest extends AppTest {

    /**
     * Subclasses override this and mobile() to run the same test on their screens.
     */
    protected Class<? extends Activity> screen() {
        return UserPassengerActivity.class;
    }

    protected String mobile() {
        return "13800002701";
    }

    private Activity openList(int rows) {
        open(screen());
        // rows + 1, because adapter position 0 is the form.
        until(rows + " rows listed", () -> ((RecyclerView) view("rv_list")).getAdapter().getItemCount() == rows + 1);
        app.waitFor(300);
        return app.current();
    }

    /** The row's own view (index 0) or its swipe-menu button (index 1) at an adapter position (0 is the form). */
    private void clickRow(int position, int index) {
        RecyclerView list = (RecyclerView) view("rv_list");
        // Lays the list out at a fixed size so view holders exist for the adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        ViewGroup layout = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) layout.getChildAt(0)).getChildAt(index).performClick();
        app.waitFor(300);
    }

    private void submitReturns(Activity screen, String name, String mobile) {
        view("do_submit").performClick();
        until("entry returned", screen::isDestroyed);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(name, result.getStringExtra("passenger_name"));
        assertEquals(mobile, result.getStringExtra("passenger_mobile"));
    }

    @Test
    public void listAddPickDeleteAndReturnEntries() {
        login(mobile());
        PhoneContactsActivityTest.deviceHasContacts();
        Activity screen = openList(0);
        view("do_submit").performClick();
        // Mobile is checked before name.
        assertScreen("请填写乘车人手机号码");
        type("passenger_mobile", "13800009009");
        view("do_submit").performClick();
        assertScreen("请填写乘车人姓名");
        click("btn_select_from_contact");
        // Delivers the result of picking contact 1 (王 小明) from the device's contacts.
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        // The spaces are stripped: "王 小明" becomes 王小明 and "138 0000 9001" becomes 13800009001.
        assertEquals("王小明", text("passenger_name"));
        assertEquals("13800009001", text("passenger_mobile"));
        // Submitting both saves the entry and returns it, so the next open lists one row.
        submitReturns(screen, "王小明", "13800009001");

        screen = openList(1);
        assertScreen("item_passenger_name: 王小明\n  item_passenger_mobile: 13800009001");
        type("passenger_name", "张三");
        type("passenger_mobile", "13800009002");
        submitReturns(screen, "张三", "13800009002");

        screen = openList(2);
        assertScreen("item_passenger_name: 张三");
        // Position 1 is the newest entry, 张三.
        clickRow(1, 1);
        assertScreen("确定移除该乘车人信息？");
        app.command("clicktext 确定");
        // 2 is the form plus 王小明.
        until("张三 deleted", () -> ((RecyclerView) view("rv_list")).getAdapter().getItemCount() == 2);
        clickRow(1, 0);
        assertEquals("王小明", text("passenger_name"));
        submitReturns(screen, "王小明", "13800009001");
        // Choosing an existing entry adds no copy.
        openList(1);
    }

    /** The form at the top of the list is no entry: a tap on it fills nothing, and it has no delete button. */
    @Test
    public void theFormRowIsNoEntry() {
        login("13800002709");
        openList(0);
        clickRow(0, 0);
        assertEquals("", text("passenger_name"));
        ViewGroup form = (ViewGroup) ((RecyclerView) view("rv_list")).findViewHolderForAdapterPosition(0).itemView;
        // The form's inner group has only one child: no delete button.
        assertEquals(1, ((ViewGroup) form.getChildAt(0)).getChildCount());
    }
}
