/*
 * Walks the user through five tutorial pages, each showing a title and a looping video. The left
 * and right buttons and horizontal swipes call prevPage and nextPage, which change mCurrentPage
 * and then call updateViews. updateViews sets button visibility, loads the page's video and title,
 * moves the highlighted dot, and starts a 500 ms redraw loop that runs while the video plays. The
 * current page is saved in the bundle and restored in onCreate, and onResume redraws that page.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.extras.smartwatch.SwipeDetector;
import com.sonyericsson.extras.smartwatch.SwipeListener;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.preferences.ActionBarHelper;

public class UsageTips extends Activity
        implements
            SwipeListener
{

    private Button mLeftButton;

    private Button mRightButton;

    private LinearLayout mDotsContainer;

    private View mHighlightedDot;

    private TextView mTitleText;

    private VideoView mVideoView;

    /**
     * Zero-based page index, kept between 0 and LAST_PAGE_INDEX by nextPage and prevPage.
     */
    private int mCurrentPage = 0;

    /**
     * Pages 0 to 4 make five pages in total. The resource lookups reach page 4 through their
     * default branch.
     */
    protected static final int LAST_PAGE_INDEX = 4;

    private static final String CURRENT_PAGE_KEY = "CurrentPage";

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putInt(CURRENT_PAGE_KEY, mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setDisplayHomeAsUpEnabled(this, true);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_PAGE_KEY)) {
                // The key is checked first, so without it the page stays at 0.
                mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
            }
        }

        setContentView(R.layout.usage_tips);

        setTitle(R.string.home_usage_tips);

        mTitleText = (TextView)findViewById(R.id.title_text);

        mLeftButton = (Button)findViewById(R.id.left_button);
        mRightButton = (Button)findViewById(R.id.right_button);

        // The left button and a left-to-right swipe go back, and the right button and a
        // right-to-left swipe go forward.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prevPage();
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                nextPage();
            }
        });

        mVideoView = (VideoView)findViewById(R.id.video);
        // Restarting on completion makes each page's video loop.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                AhaLog.d("Prepared video");

            }
        });

        mDotsContainer = (LinearLayout)findViewById(R.id.dots);
        mHighlightedDot = findViewById(R.id.dot_highlighted);

        // The detector reports gestures to this activity through the SwipeListener callbacks
        // below, fed by touches on the root layout.
        SwipeDetector swipe = new SwipeDetector(this);

        View v = findViewById(R.id.usage_tips_layout);
        v.setOnTouchListener(swipe);

    }

    /**
     * Invalidates the layout and re-posts itself only while the video is playing, so the chain
     * ends once playback pauses or stops.
     */
    Runnable mInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying()) {
                View v = findViewById(R.id.usage_tips_layout);
                v.postInvalidate();
                invalidateRegularly();
            }

        }
    };

    private void invalidateRegularly() {
        View v = findViewById(R.id.usage_tips_layout);
        // The next redraw is scheduled 500 ms later on the layout's message queue.
        v.postDelayed(mInvalidateRunnable, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads and starts the current page's video on every resume, including the page restored
        // in onCreate.
        updateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mVideoView.pause();
    }

    protected void nextPage() {
        // Clamped at the last page, but the views are still refreshed. On page 4, nextPage keeps 4
        // and reloads that video from the start.
        if (mCurrentPage < LAST_PAGE_INDEX) {
            mCurrentPage++;
        }
        updateViews();
    }

    private void prevPage() {
        if (mCurrentPage > 0) {
            mCurrentPage--;
        }
        updateViews();
    }

    private void updateViews() {
        // The left button is hidden on the first page and the right button on the last, so neither
        // can move out of range.
        if (mCurrentPage == 0) {
            mLeftButton.setVisibility(View.INVISIBLE);
        } else {
            mLeftButton.setVisibility(View.VISIBLE);
        }

        if (mCurrentPage >= LAST_PAGE_INDEX) {
            mRightButton.setVisibility(View.INVISIBLE);
        } else {
            mRightButton.setVisibility(View.VISIBLE);
        }

        AhaLog.d("Updates the usage tips views");

        // An android.resource URI with the raw resource id lets VideoView play a video packaged in
        // the app.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/"
                + getVideoResourceIdByPage(mCurrentPage));
        mVideoView.setVideoURI(video);
        mVideoView.start();

        mTitleText.setText(getTitleTextIdByPage(mCurrentPage));

        updateDots();

        invalidateRegularly();
    }

    private void updateDots() {
        // The highlighted dot is moved to child index mCurrentPage among the dots. On page 2 it
        // becomes the third child.
        mDotsContainer.removeView(mHighlightedDot);
        mDotsContainer.addView(mHighlightedDot, mCurrentPage);
    }

    /**
     * Any page outside 0 to 3, including 4, maps to the fifth video; getTitleTextIdByPage uses the
     * same scheme for titles.
     */
    private int getVideoResourceIdByPage(final int page) {

        switch (page) {
            case 0:
                return R.raw.usage_tips_1;
            case 1:
                return R.raw.usage_tips_2;
            case 2:
                return R.raw.usage_tips_3;
            case 3:
                return R.raw.usage_tips_4;
            default:
                return R.raw.usage_tips_5;
        }

    }

    private int getTitleTextIdByPage(final int page) {

        switch (page) {
            case 0:
                return R.string.usage_guide_double_tap;
            case 1:
                return R.string.usage_guide_swipe_to_navigate;
            case 2:
                return R.string.usage_guide_tap_to_select;
            case 3:
                return R.string.usage_guide_pinch_to_go_back;
            default:
                return R.string.usage_guide_tap_to_open;
        }

    }

    /**
     * Vertical swipes are ignored; only horizontal ones change the page.
     */
    @Override
    public void bottom2top(final View v) {
    }

    @Override
    public void left2right(final View v) {
        prevPage();
    }

    @Override
    public void right2left(final View v) {
        nextPage();
    }

    @Override
    public void top2bottom(final View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the tutorial, and every item is reported as handled.
                super.finish();
                break;
        }
        return true;
    }
}
