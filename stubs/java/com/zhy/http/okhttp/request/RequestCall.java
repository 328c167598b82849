// Replacement for okhttputils (com.zhy.http.okhttp, not served by any registry here): turns a built
// POST into an OkHttp 3 call (form body, or multipart when files were added), runs it
// asynchronously and delivers the result to the Callback on the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder.FileInput;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds a form body, or a multipart form body once files are added, with each file typed from its
 * name (octet-stream when unknown). The request goes out on the shared client and every outcome is
 * posted to the main looper. Unlike the library, it makes no onBefore, onAfter or progress calls
 * and offers no per-call timeouts or cancel.
 */
public class RequestCall {

    private final String url;
    private final int id;
    private final Map<String, String> params;
    private final List<FileInput> files;

    public RequestCall(String url, int id, Map<String, String> params, List<FileInput> files) {
        this.url = url;
        this.id = id;
        this.params = params;
        this.files = files;
    }

    private RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        for (FileInput f : files) {
            String mime = URLConnection.getFileNameMap().getContentTypeFor(f.filename);
            if (mime == null) mime = "application/octet-stream";
            multi.addFormDataPart(f.key, f.filename, RequestBody.create(MediaType.parse(mime), f.file));
        }
        return multi.build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        Request request = new Request.Builder().url(url).post(body()).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        IOException e = new IOException("Canceled!");
                        post(() -> callback.onError(call, e, id));
                    } else if (!response.isSuccessful()) {
                        IOException e = new IOException("request failed , reponse's code is : " + response.code());
                        post(() -> callback.onError(call, e, id));
                    } else {
                        Object result = callback.parseNetworkResponse(response, id);
                        post(() -> callback.onResponse(result, id));
                    }
                } catch (Exception e) {
                    post(() -> callback.onError(call, e, id));
                } finally {
                    if (response.body() != null) response.body().close();
                }
            }
        });
    }
}
