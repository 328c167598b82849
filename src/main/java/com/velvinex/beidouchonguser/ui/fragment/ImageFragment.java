package com.velvinex.beidouchonguser.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvinex.beidouchonguser.R;

/**
 * One large image of the viewer. loadImage is called before the fragment is attached, so the url
 * is kept and loaded in onCreateView. A tap closes the viewer.
 */
public class ImageFragment extends Fragment {

    /**
     * Kept until onCreateView, since loadImage runs before the view exists.
     */
    private String url;

    public void loadImage(String url) {
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView image = view.findViewById(R.id.image);
        // Tied to this fragment's lifecycle, so Glide drops the request when the fragment goes
        // away.
        Glide.with(this).load(url).into(image);
        // Finishes the host activity, closing the whole viewer rather than this page.
        image.setOnClickListener(v -> getActivity().finish());
        return view;
    }
}
