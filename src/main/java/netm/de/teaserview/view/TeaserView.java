/*
 * Fetches teasers and recommendations off the UI thread through ApiManager and builds a vertical
 * widget from them: rows of teaser images sized from the view's width, then collapsible category
 * sections that list recommendations with icons. While a load runs, a spinner replaces the
 * content, and a failed load shows an error message with a retry link. Clicks are passed to an
 * optional TeaserViewStatus listener. A successful load schedules a reload one minute later, and
 * detaching from the window removes the pending runnables. The layout reads mode, cellMargin and
 * scrollStep from the TeaserConfig instance.
 */
package netm.de.teaserview.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import netm.de.teaserview.R;
import netm.de.teaserview.interfaces.TeaserViewStatus;
import netm.de.teaserview.model.Recommendation;
import netm.de.teaserview.model.Teaser;
import netm.de.teaserview.service.ApiManager;
import netm.de.teaserview.service.PreferencesManager;
import netm.de.teaserview.util.Log;
import netm.de.teaserview.util.Mode;
import netm.de.teaserview.util.TeaserConfig;

/**
 * Each load state (loading, error, content) clears the children and rebuilds them, so no view from
 * an earlier state survives a state change.
 */
public class TeaserView extends LinearLayout {

    private TwoWayView mImageGrid;
    private ViewPager mViewPager;
    /**
     * Used for the teaser cells only; addEntertainmentItems gets its own instance through
     * Picasso.with.
     */
    private Picasso mPicasso;

    private TeaserViewStatus mTeaserViewStatus;
    /**
     * Set to true once any load finishes, including a failed one, and never set back to false when
     * a reload starts.
     */
    private boolean mIsReady = false;

    private Context mContext;

    private Typeface mTypefaceLight;
    private Typeface mTypefaceRegular;
    private Typeface mTypefaceBold;
    private Typeface mTypefaceMedium;

    /**
     * Configuration
     */
    private TeaserConfig mConfig = TeaserConfig.getInstance();

    /**
     * Delegates with a null attribute set, so only the defaults already held by the config apply.
     */
    public TeaserView(Context context) {
        this(context, null);
    }

    /**
     * Attributes are loaded into the TeaserConfig returned by getInstance before init runs, so the
     * mode, margins and scroll step read during layout reflect them.
     */
    public TeaserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        mConfig.loadAttributes(context, attributeSet);
        init();
    }

    private void init() {
        //Initialize Preferences
        PreferencesManager.getInstance().initialize(mContext);

        // Initialize Picasso
        mPicasso = Picasso.with(mContext);
        // Vertical, so the row grid, divider, header and sections stack from top to bottom in the
        // order they are added.
        setOrientation(VERTICAL);

        //Load Fonts
        AssetManager assetManager = getResources().getAssets();
        // All four font files must exist in the assets folder; they are loaded once per view and
        // reused for the header, section titles and item texts.
        mTypefaceLight = Typeface.createFromAsset(assetManager, "Roboto-Light.ttf");
        mTypefaceRegular = Typeface.createFromAsset(assetManager, "Roboto-Regular.ttf");
        mTypefaceBold = Typeface.createFromAsset(assetManager, "Roboto-Bold.ttf");
        mTypefaceMedium = Typeface.createFromAsset(assetManager, "Roboto-Medium.ttf");

        // Load teasers
        post(new Runnable() {
            @Override
            public void run() {
                Log.log("init load false");
                // Posting moves the first load out of the constructor onto the UI thread's queue,
                // so getWidth(), read later by the fetch and by row sizing, has a chance to
                // reflect a layout pass.
                loadTeasers(false);
            }
        });
    }

    /**
     * When updateOnly is true, the spinner is skipped and the flag is passed on to fetchTeasers;
     * every caller shown passes false, so every load replaces the content with a spinner first.
     */
    private void loadTeasers(final boolean updateOnly) {
        new AsyncTask<Void, Void, Boolean>() {

            // Filled by fetchTeasers on the worker thread and read in onPostExecute on the UI
            // thread; AsyncTask makes those writes visible to the later callback.
            List<Teaser> teasers = new ArrayList();
            List<Recommendation> recommendations = new ArrayList();

            // Runs on a worker thread, and the width passed to the fetch is whatever the view had
            // measured at that moment, possibly 0.
            @Override
            protected Boolean doInBackground(Void... params) {
                // Fetch data.
                return new ApiManager(mContext).fetchTeasers(getWidth(), teasers, recommendations, updateOnly);
            }

            @Override
            protected void onPreExecute() {
                // A full load shows the spinner at once, removing any teasers or error view that
                // were shown before.
                if (!updateOnly) {
                    showLoadingView();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result takes neither branch, so only mIsReady is set and the spinner
                // stays on screen.
                if (result == Boolean.TRUE) {
                    // Populate teasers and recommendations.
                    if (mConfig.mode == Mode.TABLET) {
                        populateTeasers(teasers, recommendations);
                    } else {
                        populateTeasers(teasers, recommendations);
                        addTopDivider();
                        addHeaderView();
                    }

                    // Populate recommendations if phone and tablet
                    addEntertainmentSections(recommendations);

                    // Notify listener that TeaserView is ready.
                    if (mTeaserViewStatus != null) {
                        // The listener gets the recommendation list on success and on failure;
                        // after a failure the list holds whatever fetchTeasers left in it,
                        // possibly nothing.
                        mTeaserViewStatus.onReady(recommendations);
                    }

                    // Refresh every minute
                    postDelayed(refreshTask, 60000);
                } else if (result == Boolean.FALSE) {
                    // No refresh is posted on this path, so after a failure new content arrives
                    // only through the retry link or a refresh that was already pending.
                    showErrorView();
                    if (mTeaserViewStatus != null) {
                        mTeaserViewStatus.onReady(recommendations);
                    }
                }
                mIsReady = true;
            }
        }.execute();
    }

    /**
     * Teasers must arrive grouped by row: a new row starts whenever a teaser's row differs from
     * the previous teaser's row, so a row id that appears again later starts a separate row.
     * Within a row, cells share the width by weight.
     */
    private void populateTeasers(List<Teaser> teasers, List<Recommendation> recommendations) {
        Log.log("createPhoneView: " + teasers.size());

        setGravity(Gravity.TOP);

        // Create container for rows.
        LinearLayout rowsContainerLayout = new LinearLayout(mContext);
        rowsContainerLayout.setOrientation(VERTICAL);

        // -1 makes the first teaser open a row.
        int rowId = -1;
        LinearLayout currentRowLayout = null;
        // Used as the exact height of the rows container, so it must include every row height and
        // every top margin added below.
        int rowY = 0;
        for (int j = 0; j < teasers.size(); j++) {
            Teaser teaser = teasers.get(j);
            if (teaser.row != rowId) {
                rowId = teaser.row;
                // Row height comes from the first teaser of each row. For example, with a view
                // width of 1080, widthPercent 50, imageWidth 540 and imageHeight 300, the result is
                // 1080 * 0.5 / 540 * 300 = 300 px.
                int rowHeight = computeTeaserWidth(teaser.height, teaser.imageWidth, teaser.width, teasers.get(teasers.size() - 1).row);
                rowY += rowHeight;
                currentRowLayout = new LinearLayout(mContext);

                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
                // The first row gets no top margin and every later row gets cellMargin. rowY sums
                // row heights and these margins, so they are part of the container height.
                rowLayoutParams.setMargins(0, rowsContainerLayout.getChildCount() > 0 ? mConfig.cellMargin : 0, 0, 0);
                rowY += rowLayoutParams.topMargin;
                rowsContainerLayout.addView(currentRowLayout, rowLayoutParams);
            }

            // Create teaser cell
            ImageView imageView = new ImageView(mContext);
            // The tag holds the Recommendation whose index matches, or null when none does, and
            // itemClickListener passes it on unchanged.
            imageView.setTag(findRecommendationById(recommendations, teaser.recommendationId));
            imageView.setOnClickListener(itemClickListener);
            mPicasso.load(teaser.imageUrl).into(imageView);
            imageView.setScaleType(mConfig.scrollable ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_XY);
            // A width of 0 with a weight splits the row width by getWeight(), and each cell fills
            // the row height set above.
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, teaser.getWeight());

            // Only cells after the first get a left cellMargin, so gaps appear between cells but
            // not at the row's left edge.
            imageViewLayoutParams.setMargins(currentRowLayout.getChildCount() > 0 ? mConfig.cellMargin : 0, 0, 0, 0);

            // Add cell to row
            currentRowLayout.addView(imageView, imageViewLayoutParams);
        }

        // Children are cleared only after the grid is built, so the spinner stays visible during
        // construction and the grid becomes the first child.
        removeAllViews();
        addView(rowsContainerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, rowY));
    }

    /**
     * Computes the pixel size of a teaser row from the view width, the teaser's width percentage and its
     * proportions.
     *
     * @param imageHeight  The image height, the factor the result is multiplied with.
     * @param imageWidth   The image width; the view width is used when it is 0.
     * @param widthPercent Percentage width based on the total width.
     * @param lastRow      Not used.
     * @return Pixel dimension of the teaser.
     */
    private int computeTeaserWidth(double imageHeight, double imageWidth, double widthPercent, int lastRow) {
        // An imageWidth of 0 falls back to the view width. If the view width is also 0, the division
        // is 0/0 = NaN, and the int cast turns that into a height of 0.
        imageWidth = imageWidth == 0 ? getWidth() : imageWidth;
        // Example when imageWidth is 0 and falls back to a view width of 1080: widthPercent 50 and
        // imageHeight 400 give 1080 * 0.5 / 1080 * 400 = 200 px.
        double teaserRel = widthPercent / 100;
        double screenWidth = getWidth() * 1.f;
        // The int cast truncates, so 299.7 becomes 299.
        return (int) (screenWidth * teaserRel / imageWidth * (1.f) * imageHeight);
    }

    /**
     * Appends one white container, with a bottom margin of half divider_height_bottom_part,
     * holding a header, a divider and items for each category in first-seen order. Nothing is
     * added when no recommendation qualifies.
     */
    private void addEntertainmentSections(List<Recommendation> recommendations) {
        List<String> categories = getCategories(recommendations);
        if (categories.size() == 0) {
            return;
        }

        LinearLayout entertainmentContainerLayout = new LinearLayout(getContext());
        entertainmentContainerLayout.setBackgroundColor(Color.WHITE);
        entertainmentContainerLayout.setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.divider_height_bottom_part) / 2);
        addView(entertainmentContainerLayout, layoutParams);

        // Get layout inflater.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        //Load Items
        for (String category : categories) {
            // Inflate category layout into container.
            ExpandableLayout expandableLayout = (ExpandableLayout) layoutInflater.inflate(R.layout.item_entertainment_category, entertainmentContainerLayout, false);
            // The header carries its ExpandableLayout as its tag, so one shared
            // headerClickListener can tell which section was tapped.
            expandableLayout.getHeaderLayout().setOnClickListener(headerClickListener);
            expandableLayout.getHeaderLayout().setTag(expandableLayout);

            // Set category title.
            TextView headerTextView = (TextView) expandableLayout.findViewById(R.id.txt_entertainment_header);
            headerTextView.setText(getCategoryTitle(category));
            headerTextView.setTypeface(mTypefaceMedium);
            entertainmentContainerLayout.addView(expandableLayout);

            // Add simple divider to container.
            View dividerView = new View(getContext());
            dividerView.setBackgroundColor(Color.parseColor("#EFEFEF"));
            entertainmentContainerLayout.addView(dividerView,
                    new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.epg_show_separator_width)));

            // Add category items to expandable layout.
            ViewGroup contentLayout = (ViewGroup) expandableLayout.findViewById(R.id.entertainment_content);
            // Each category from getCategories has at least one recommendation with an icon, so
            // every section gets at least one item.
            addEntertainmentItems(category, recommendations, contentLayout);
        }
    }

    /**
     * The section whose header was tapped last, so that opening another section first closes this
     * one and resets its icon.
     */
    private ExpandableLayout expandedExpandableLayout = null;

    private OnClickListener headerClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            final ExpandableLayout expandableLayout = (ExpandableLayout) v.getTag();

            // The previous section is hidden only when a different header is tapped; tapping the
            // same header falls through to the toggle below.
            if (expandedExpandableLayout != null && !expandedExpandableLayout.equals(expandableLayout)) {
                expandedExpandableLayout.hide();
                ((ImageView) expandedExpandableLayout.findViewById(R.id.img_entertainment_collapse)).setImageResource(R.drawable.ic_expand_more);
            }

            expandedExpandableLayout = expandableLayout;

            // Read before the toggle, so the icon shows the state after the tap: ic_expand_more
            // when the section is about to close, ic_expand_less when it is about to open.
            boolean isExpanded = expandableLayout.isOpened();

            // Modify expand image.
            ((ImageView) v.findViewById(R.id.img_entertainment_collapse)).setImageResource(isExpanded ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);

            // Toggle expansion.
            if (isExpanded) {
                expandableLayout.hide();
            } else {
                expandableLayout.show();

                // Check if parent view is ScrollView
                ScrollView scrollView = null;
                // Only the parent and grandparent are checked; a ScrollView higher up is not
                // found, and no scrolling happens.
                if (getParent() instanceof ScrollView) {
                    scrollView = (ScrollView) getParent();
                } else if (getParent().getParent() instanceof ScrollView) {
                    scrollView = (ScrollView) getParent().getParent();
                }

                // Check if expanded view is out of screen.
                if (scrollView != null) {
                    final ScrollView finalScrollView = scrollView;
                    final LinearLayout contentLayout = (LinearLayout) expandableLayout.findViewById(R.id.entertainment_content);
                    // The 250 ms delay gives the layout time to apply show() before the content's
                    // screen position and height are read.
                    contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] contentLocation = new int[2];
                            contentLayout.getLocationOnScreen(contentLocation);

                            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                            Display display = windowManager.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);

                            // Uses screen coordinates against the full display height. Example:
                            // content top 1500, height 600, display 1920 gives 2100 - 1920 = 180,
                            // so the view scrolls 180 px and the bottom of the content lines up
                            // with the bottom of the screen.
                            if (contentLocation[1] + contentLayout.getHeight() > size.y) {
                                int delta = contentLocation[1] + contentLayout.getHeight() - size.y;
                                finalScrollView.smoothScrollBy(0, delta);
                            }
                        }
                    }, 250);
                }
            }
        }
    };

    /**
     * Matches the group by exact, case-sensitive string and skips recommendations without an icon,
     * the same filter getCategories uses, so items and sections agree.
     */
    private void addEntertainmentItems(String category, List<Recommendation> recommendations, ViewGroup item_container) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (final Recommendation recommendation : recommendations) {
            if (!recommendation.group.equals(category) || TextUtils.isEmpty(recommendation.iconUrl)) {
                continue;
            }

            // Inflate entertainment item layout into container.
            View recommendationView = layoutInflater.inflate(R.layout.item_entertainment, item_container, false);

            // Set title field.
            TextView titleTextView = (TextView) recommendationView.findViewById(R.id.txt_entertainment_item_title);
            titleTextView.setText(recommendation.title);
            titleTextView.setTypeface(mTypefaceRegular);

            // Set description field.
            TextView descriptionTextView = (TextView) recommendationView.findViewById(R.id.txt_entertainment_item_description);
            descriptionTextView.setText(recommendation.description);
            descriptionTextView.setTypeface(mTypefaceRegular);

            // Load image using Picasso.
            ImageView imageView = (ImageView) recommendationView.findViewById(R.id.img_entertainment);
            Picasso.with(getContext()).load(recommendation.iconUrl).into(imageView);

            // Set click listener.
            recommendationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTeaserViewStatus != null) {
                        // Item rows report through openRecommendation, while teaser cells use
                        // openUrlRequest.
                        mTeaserViewStatus.openRecommendation(recommendation);
                    }
                }
            });

            // The current view width is the minimum width, so items are at least as wide as the
            // view was when they were built.
            recommendationView.setMinimumWidth(getWidth());
            item_container.addView(recommendationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Adds the top divider to the phone view.
     */
    private void addTopDivider() {
        View topDivider = new View(getContext());
        topDivider.setBackgroundColor(getResources().getColor(R.color.divider_first_part));
        LayoutParams dividerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.divider_height_top_part));
        // The bottom margin uses the same resource as the sections container, which gets half of
        // it.
        dividerLayout.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.divider_height_bottom_part));

        addView(topDivider, dividerLayout);
    }

    /**
     * Adds a header to phone view.
     */
    private void addHeaderView() {
        TextView textHeader = new TextView(getContext());
        textHeader.setBackgroundColor(Color.WHITE);
        textHeader.setTextColor(getResources().getColor(R.color.header_red));
        textHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textHeader.setText(R.string.more_entertainment);
        textHeader.setTextSize(20);
        textHeader.setTypeface(mTypefaceLight);

        int padding = getResources().getDimensionPixelSize(R.dimen.title_margin);
        textHeader.setPadding(0, padding, 0, padding);
        addView(textHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Simple divider.
        View bottomDivider = new View(getContext());
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.divider));
        // addView without params gives full width and wrap-content height in this vertical layout,
        // so the minimum height sets the divider's thickness.
        bottomDivider.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        addView(bottomDivider);
    }

    private List<String> getCategories(List<Recommendation> recommendations) {
        List<String> categories = new ArrayList<String>();
        for (Recommendation recommendation : recommendations) {
            // Keeps first-seen order and removes duplicates by exact string, so groups "movies",
            // "Movies" and "null" give ["movies", "Movies"]. Empty groups, "null" in any case and
            // recommendations without an icon are skipped.
            if (!TextUtils.isEmpty(recommendation.iconUrl) && categories.indexOf(recommendation.group) == -1) {
                if (!TextUtils.isEmpty(recommendation.group) && !recommendation.group.toLowerCase().equals("null")) {
                    categories.add(recommendation.group);
                }
            }
        }

        return categories;
    }

    private String getCategoryTitle(String category) {
        // A string resource named exactly as the category gives the title; otherwise the first
        // letter is uppercased and the rest lowercased, so "TV SHOWS" becomes "Tv shows".
        // Categories are never empty, so substring(0, 1) is valid.
        int identifier = getResources().getIdentifier(category, "string", getContext().getPackageName());
        if (identifier > 0) {
            return getResources().getString(identifier);
        } else {
            return category.substring(0, 1).toUpperCase() + category.substring(1).toLowerCase();
        }
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag can be null when no recommendation matched the teaser, and it is passed on
            // as is.
            if (mTeaserViewStatus != null) {
                mTeaserViewStatus.openUrlRequest((Recommendation) v.getTag());
            }
        }
    };

    private OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.log("reload load false");
            // Retry is a full load, so the error view is replaced by the spinner at once.
            loadTeasers(false);
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch down cancels the pending smoothScrollTask, and lifting, cancelling or
            // touching outside posts it again. Returning false leaves the event to the touched
            // view's own handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(smoothScrollTask);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                post(smoothScrollTask);
            }
            return false;
        }
    };

    private void showErrorView() {
        LinearLayout errorContainer = new LinearLayout(mContext);
        errorContainer.setOrientation(VERTICAL);

        // Add error message text view.
        TextView errorMessage = new TextView(mContext);
        errorMessage.setText(mContext.getString(R.string.error_message));
        errorMessage.setGravity(Gravity.CENTER);
        errorMessage.setTextAppearance(mContext, R.style.TeaserView_ErrorMessage);
        errorContainer.addView(errorMessage);

        // Add try again text view.
        TextView tryAgain = new TextView(mContext);
        tryAgain.setGravity(Gravity.CENTER);
        SpannableString spanString = new SpannableString(mContext.getString(R.string.try_again));
        // The underline covers the whole retry text.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tryAgain.setText(spanString);
        tryAgain.setTextAppearance(mContext, R.style.TeaserView_TryAgain);
        tryAgain.setOnClickListener(retryClickListener);
        errorContainer.addView(tryAgain);

        removeAllViews();
        // CENTER places the error block in the middle; populateTeasers sets the gravity back to
        // TOP.
        setGravity(Gravity.CENTER);
        addView(errorContainer);
    }

    private void showLoadingView() {
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true);
        removeAllViews();
        // Same centering as the error view, so the spinner sits in the middle of the view's
        // current bounds.
        setGravity(Gravity.CENTER);
        addView(progressBar);
    }

    public void setTeaserViewStatus(TeaserViewStatus teaserViewStatus) {
        // Each callback checks for null first; a listener set after a load has finished does not
        // get that load's onReady.
        mTeaserViewStatus = teaserViewStatus;
    }

    /**
     * Makes the update listener scroll once per run: the first animation update scrolls the grid
     * by -scrollStep, and later updates do nothing until the next run resets the flag.
     */
    private boolean mScrollStarted = false;
    private final Runnable smoothScrollTask = new Runnable() {
        @Override
        public void run() {
            // Removing before reposting keeps at most one pending copy; each run posts itself
            // again after 60 ms until a touch down or detach removes it.
            TeaserView.this.removeCallbacks(smoothScrollTask);
            mScrollStarted = false;
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, 1});
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!mScrollStarted) {
                        mScrollStarted = true;
                        mImageGrid.scrollBy(-mConfig.scrollStep);
                    }
                }
            });

            animator.start();
            TeaserView.this.postDelayed(smoothScrollTask, 60);
        }
    };

    /**
     * Each run starts a full load, with the spinner, and reposts itself 60 s later, first removing
     * any pending copy.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Log.log("runUpdate load false");
            loadTeasers(false);
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 60000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Pending runnables are dropped here, but a load already in progress is not cancelled.
        super.onDetachedFromWindow();
        removeCallbacks(smoothScrollTask);
        removeCallbacks(autoScrollTask);
        removeCallbacks(refreshTask);
    }

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Moves the pager one page forward every 2 s, reposting itself after removing any
            // pending copy.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, 2000);
        }
    };

    /**
     * Compares the decimal text of each index with the id and returns the first match, or null.
     * For example, index 7 matches "7" but not "07".
     */
    private Recommendation findRecommendationById(List<Recommendation> list, String recommendationId) {
        for (Recommendation rec : list) {
            if (String.valueOf(rec.index).equals(recommendationId)) {
                return rec;
            }
        }
        return null;
    }

}
