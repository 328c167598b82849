/*
 * Walks from the home header through settings to the avatar editor and feeds a picked image back
 * as the activity result. After the upload it checks the stored path, the bytes the server serves
 * back, the image request behind the home header and every local User row. glideModel reads the
 * private model field of the request kept as the view's tag by reflection, so it depends on that
 * field's name and on the tag holding a request.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.model.User;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: from the header through settings, an image picked is uploaded and becomes the header's avatar. */
public class EditAvatarActivityTest extends AppTest {

    /** The url Glide was last asked to load into the view (Glide 4.8 keeps its request as the view's tag). */
    private static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        // getDeclaredField looks only at the request's own class, not at its superclasses, and
        // throws NoSuchFieldException if the field is absent.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void pickedImageIsUploadedAndShownInTheHeader() throws Exception {
        String mobile = "13800002601";
        login(mobile);
        open(MainActivity.class);
        click("userinfo_box");
        assertEquals(ShezhiActivity.class, currentScreen());
        click("xiugaitouxiang");
        assertEquals(EditAvatarActivity.class, currentScreen());
        Activity screen = app.current();
        click("select");
        // The buffer is 3000 bytes with only its first byte set, so the byte-for-byte comparison
        // after upload checks content that is not all zeros.
        byte[] image = new byte[3000];
        image[0] = (byte) 0x89;
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera_0001.png");
        Files.write(picked.toPath(), image);
        // The result is delivered for an image GET_CONTENT request, which the editor must have
        // started when select was clicked.
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Waiting on this one screen's destruction, rather than on an empty stack, fits because
        // settings and home stay open beneath it.
        until("uploaded", screen::isDestroyed);
        assertEquals("头像已更新", toast());
        String avatar = server.user(mobile).avatar;
        assertTrue(avatar, avatar.startsWith("/uploads/"));
        String url = "http://127.0.0.1:" + server.port() + avatar;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The server must hand back exactly the bytes that were picked.
            assertArrayEquals(image, in.readAllBytes());
        }

        // Finishing settings returns to home, whose header must now request the new avatar url.
        app.current().finish();
        until("home", () -> currentScreen() == MainActivity.class);
        assertEquals(url, glideModel((ImageView) view("avatar")));
        // Every User row must hold the full url; an empty table would pass this loop without any
        // check.
        for (User row : FinalDb.create(screen, "beidouchonguser", false).findAll(User.class)) {
            assertEquals(url, row.getAvatar());
        }
    }
}
