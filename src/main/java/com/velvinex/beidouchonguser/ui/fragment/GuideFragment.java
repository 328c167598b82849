package com.velvinex.beidouchonguser.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.MainActivity;
import com.velvinex.beidouchonguser.utils.PreferencesManager;

/**
 * One full-screen guide page. loadImage and showNextBtn are called before the fragment is
 * attached, so they only store what onCreateView applies.
 */
public class GuideFragment extends Fragment {

    /**
     * 0 means no image was given, so the layout's own image stays.
     */
    private int drawableResId;
    private boolean showNext = false;

    public void loadImage(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public void showNextBtn() {
        showNext = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ImageView guide_image = view.findViewById(R.id.guide_image);
        // Only a real resource id replaces the layout's image.
        if (drawableResId != 0) {
            guide_image.setImageResource(drawableResId);
        }
        TextView guide_next = view.findViewById(R.id.guide_next);
        // Only the page marked with showNextBtn shows the button.
        guide_next.setVisibility(showNext ? View.VISIBLE : View.GONE);
        // The last page ends the guide: it is not shown again and the main screen opens.
        guide_next.setOnClickListener(v -> {
            // Cleared first, so the next launch skips the guide.
            PreferencesManager.getInstance(getActivity()).setIsShowGuideView(false);
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // Reuses a MainActivity already in the task and clears what sits above it, instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Closes the guide so back does not return to it.
            getActivity().finish();
        });
        return view;
    }
}
