/*
 * Opens the image viewer on three images served by the test server, starting at the second one. It
 * checks the "n/total" counter, that the images load, that paging right shows the third, and that
 * tapping an image finishes the viewer. page() finds a page's image view through the fragment
 * manager by the pager's tag for that position.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.Image;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ImageViewerActivityTest extends AppTest {

    private ImageView page(ViewPager pager, int position) {
        // Pager fragments are tagged "android:switcher:" plus the pager id and position, and only
        // pages the pager has already created can be found this way.
        return ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView().findViewById(R.id.image);
    }

    @Test
    public void pagesThroughTheLoadedImagesFromTheGivenOneAndATapCloses() {
        ArrayList<Image> images = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            String url = "http://127.0.0.1:" + server.port() + "/static/" + name + ".png";
            // Each Image is parsed from JSON holding only bigImg, so its other fields keep their
            // defaults.
            images.add(new Gson().fromJson("{\"bigImg\":\"" + url + "\"}", Image.class));
        }
        open(ImageViewerActivity.class, new Intent().putExtra(ImageViewerActivity.INTENT_URLS, images)
                .putExtra(ImageViewerActivity.INTENT_POSITION, 1));
        ViewPager pager = (ViewPager) view("image_pager");
        assertEquals(1, pager.getCurrentItem());
        // The counter is 1-based: position 1 of three images reads "2/3".
        assertEquals("2/3", text("image_viewer_txt"));
        // Waits up to 20 times 250 ms, five seconds in all, for pages 1 and 2 to get drawables,
        // and stops as soon as both have one.
        for (int i = 0; i < 20 && (page(pager, 1).getDrawable() == null || page(pager, 2).getDrawable() == null); i++) {
            app.waitFor(250);
        }
        assertNotNull(page(pager, 1).getDrawable());

        pager.arrowScroll(View.FOCUS_RIGHT);
        // The pause lets the scroll settle and the counter update before it is read.
        app.waitFor(500);
        assertEquals("3/3", text("image_viewer_txt"));
        assertNotNull(page(pager, 2).getDrawable());
        Activity viewer = app.current();
        page(pager, 2).performClick();
        // A tap on the image finishes the viewer at once.
        assertTrue(viewer.isFinishing());
    }
}
