/*
 * Shows the splash layout and then moves to MainActivity after a short countdown. A daemon Timer
 * ticks once a second from the start; each tick decrements time and posts a message to a Handler
 * created on the main thread. The handler starts MainActivity and finishes this activity once time
 * falls below one. With time starting at 3, the ticks at 0 s, 1 s and 2 s leave 2, 1 and 0, so the
 * jump happens on the third tick, and a fourth tick takes time to -1 and cancels the task. A
 * two-image guide pager with a page indicator and a fixed-speed scroller is also defined, and
 * onDestroy cancels the timer.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Scroller;

import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.ui.fragment.GuideFragment;
import com.velvinex.beidouchonguser.ui.view.NavigaterPageIndex;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAcitvity extends FragmentActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Message code sent by each tick. The handler never checks it, so every message triggers the
     * same test on time.
     */
    private static final int HANDLER_TIMER = 100;
    /**
     * Starting value of the countdown, counted in one-second ticks.
     */
    private static final int MAX_RESEND_TIME = 3;
    /**
     * Guide images, one pager page each. The last entry is the page that gets the next button and
     * hides the indicator.
     */
    private static int[] urls = {R.drawable.splash1, R.drawable.splash2};

    private NavigaterPageIndex indicator;

    private int time;

    private Timer timer;
    /**
     * Runs on the main looper because the activity is constructed on that thread, so jumpToMain
     * can start activities. It reads time, which the timer thread writes.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (time < 1) {
                jumpToMain();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        MyTask myTask = new MyTask();
        // Passing true makes the timer thread a daemon, so it does not keep the process alive. The
        // first run is immediate and the period is 1000 ms.
        timer = new Timer(true);
        time = MAX_RESEND_TIME;
        timer.schedule(myTask, 0, 1000);
    }

    private void jumpToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity in the task and drops the
        // activities above it instead of stacking a new copy. finish then removes the splash from
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showGuidePager() {
        indicator = findViewById(R.id.splash_page_indicator);
        indicator.initPageIndex(urls.length);
        indicator.setVisibility(View.VISIBLE);
        ViewPager pager = findViewById(R.id.splash_pager);
        pager.setVisibility(View.VISIBLE);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new ImagePageAdapter(getSupportFragmentManager()));
        findViewById(R.id.splash_guide_navigater).setVisibility(View.VISIBLE);
        // Replaces the private mScroller of ViewPager through reflection so that page changes
        // animate in 800 ms. If the field lookup or the assignment fails, the exception is ignored
        // and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(pager, new FixedSpeedScroller(this));
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With two images, page 0 shows the indicator at index 0. Page 1 is the last page, so it
        // hides the indicator.
        if (position < (urls.length - 1)) {
            indicator.setVisibility(View.VISIBLE);
            indicator.changePageIndex(position);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private static class ImagePageAdapter extends FragmentPagerAdapter {

        ImagePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            int id = urls[position];
            GuideFragment fragment = new GuideFragment();
            fragment.loadImage(id);
            // Only the final image gets the next button.
            if (position == (urls.length - 1)) {
                fragment.showNextBtn();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            if (urls != null) {
                return urls.length;

            }
            return 0;
        }
    }

    public static class FixedSpeedScroller extends Scroller {
        /**
         * Duration in milliseconds used for every scroll. It replaces whatever duration the caller
         * passes, in both startScroll overloads.
         */
        private int mDuration = 800;

        FixedSpeedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    class MyTask extends TimerTask {  
        @Override  
        public void run() {  
            // Runs on the timer thread. Because it decrements before testing, the countdown posts
            // exactly MAX_RESEND_TIME messages before it cancels itself.
            time--;
            if (time < 0) {
                this.cancel();
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }  
    }
    
    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Cancelling stops further ticks, so no message is posted after the activity is gone.
        // Setting the field to null prevents a second cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }  
}
