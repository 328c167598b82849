/*
 * Full-screen pager over a list of Image objects passed as a Serializable intent extra. It starts
 * at INTENT_POSITION and shows a "current/total" counter. Each page is an ImageFragment that loads
 * that item's big-image URL. onPageSelected keeps index and the counter in step with swipes.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.Image;
import com.velvinex.beidouchonguser.ui.fragment.ImageFragment;

import java.util.ArrayList;

public class ImageViewerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
  public static final String INTENT_URLS = "intent_urls";
  public static final String INTENT_POSITION = "intent_position";
  /**
   * The counter is one-based: with index 0 and five images it reads "1/5".
   */
  private static final String INDEX_FORMATER = "%d/%d";

  private ArrayList<Image> urls;
  private TextView indexTxt;
  private int index;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_view);
    HideActionBar();

    urls = (ArrayList<Image>) getIntent().getSerializableExtra(INTENT_URLS);
    indexTxt = findViewById(R.id.image_viewer_txt);
    index = getIntent().getIntExtra(INTENT_POSITION, 0);
    ViewPager pager = findViewById(R.id.image_pager);
    pager.setOnPageChangeListener(this);
    pager.setAdapter(new ImagePageAdapter(getSupportFragmentManager()));
    pager.setCurrentItem(index);
    indexTxt.setText(String.format(INDEX_FORMATER, index + 1, urls.size()));
  }

  /**
   * Hides the framework action bar when the theme provides one.
   */
  protected void HideActionBar() {
    final ActionBar actionBar =  getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private class ImagePageAdapter extends FragmentPagerAdapter {
    ImagePageAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      String url = urls.get(position).getBigImg();
      ImageFragment fragment = new ImageFragment();
      fragment.loadImage(url);
      return fragment;
    }

    @Override
    public int getCount() {
      // A missing extra gives an empty pager instead of failing here.
      if (urls != null) {
        return urls.size();
      }
      return 0;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    index = position;
    indexTxt.setText(String.format(INDEX_FORMATER, index + 1, urls.size()));
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
