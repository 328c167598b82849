/*
 * Lets the logged-in user pick an image, uploads it as the new avatar and, on success, stores the
 * returned address on the cached user and in the local database before closing with RESULT_OK.
 * onCreate shows the current avatar and wires the button that opens the picker. onActivityResult
 * copies the picked content into a cache file and hands it to upload, whose callback applies the
 * server's answer. The copy goes to the same cache file name every time, so each pick overwrites
 * the previous one.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

/**
 * 修改头像：选一张图片，上传后保存新头像地址
 */
public class EditAvatarActivity extends BaseNewActivity {

    /**
     * Sent with the picker intent and checked in onActivityResult, so results for any other
     * request are ignored.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private ImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_avatar);
        initTopBar("修改头像");
        avatar = findViewById(R.id.avatar);
        // The avatar is loaded from the address stored on the in-memory user.
        showAvatar(BeidouchonguserApplication.getUserInfo().getAvatar());
        Button select = findViewById(R.id.select);
        select.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
    }

    private void showAvatar(String url) {
        // The image is circle-cropped, and R.drawable.avatar is drawn instead when loading fails.
        Glide.with(this).load(url).apply(RequestOptions.circleCropTransform().error(R.drawable.avatar)).into(avatar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, another request code or an empty result all end here without any
        // upload.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // EditAvatar takes a file path, so the picked content is first copied into a real file in
        // the app's cache directory.
        File file = new File(getCacheDir(), "avatar_upload.jpg");
        if (!copyToFile(data.getData(), file)) {
            showToast("无法读取所选图片");
            return;
        }
        upload(file);
    }

    /**
     * Returns true only when the whole stream was copied, and false when the provider gives no
     * stream or any open, read or write throws. The output file is opened before the null check,
     * so it is created or emptied even when false is returned.
     */
    private boolean copyToFile(Uri uri, File file) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            // Copies in 8 KB chunks, writing only the n bytes each read returned, until read
            // reports -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void upload(File file) {
        // The wait dialog can be cancelled by the user; both callbacks dismiss it.
        WaitDialog.show(this, getString(R.string.submitting)).setCancelable(true);
        NetworkController.EditAvatar(this, file.getPath(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                // On success data holds the new avatar url.
                BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {}.getType());
                // On success the new address goes onto the shared user object, is saved to the
                // local database row of the current user id, is shown, and the screen closes. On
                // failure only the server message is shown and the screen stays open.
                if (result.isResult()) {
                    User user = BeidouchonguserApplication.getUserInfo();
                    user.setAvatar(result.getData());
                    FinalDb db = FinalDb.create(EditAvatarActivity.this, "beidouchonguser", false);
                    db.update(user, "userid = " + BeidouchonguserApplication.getInstance().getUserid());
                    showAvatar(result.getData());
                    showToast(result.getMessage());
                    // Tells the calling screen that the avatar changed, so it can redraw its own
                    // copy.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
