/*
 * Shows a scrollable programme grid with a fixed column of channel logos on the left, and a
 * timeline on the right that holds half-hour time labels, one row of show cells per channel and a
 * line marking the current time. The constructor builds the view tree once, and `setChannels` then
 * calls `rebuild`, which recreates the logos, labels and cells, with every width derived from
 * minutes through `pixelsPerMinute`. Touch gestures are taken at this level once they pass the
 * touch slop, and they are applied through `scrollBy` to all three scroll views, so logos, header
 * and rows move together. `refresh`, when called, moves the indicator, drops expired labels and
 * cells, and updates on-air highlighting. The `rebuilding` flag makes `refresh`, preset scrolling
 * and touch handling do nothing while a rebuild runs.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Scrollable EPG grid showing channel logos, a time header and one row of show cells per channel.
 */
public class EpgContentView extends RelativeLayout {
    /**
     * Distance in pixels the pointer must move from the down point before `onInterceptTouchEvent`
     * takes the gesture away from the show cells, so short taps still reach a cell's click
     * listener.
     */
    private int touchSlop;
    private final Flinger mFlinger;
    /**
     * Fling velocities in pixels per second, scaled for the screen; the maximum caps the computed
     * velocity, and the minimum decides whether a release starts a fling.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained lazily on the first handled touch event; it is recycled only when a release does
     * not start a fling.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Raw screen coordinates of the last touch point. `onTouchEvent` overwrites them on each move,
     * so each drag delta is measured from the previous event, not from the first down.
     */
    private int downX;
    private int downY;
    /**
     * Time at x = 0 of the timeline; every horizontal offset in the grid counts minutes from here.
     * The initial `MAX_VALUE` makes the first show start seen by `rebuild` smaller.
     */
    private long startMillis = Long.MAX_VALUE;
    /**
     * Full hour taken from the latest show end; header labels are added only for times before it.
     */
    private long endMillis = 0;

    private LinearLayout timeHeader;
    private LinearLayout channelLogos;
    private LinearLayout showRows;

    private RelativeLayout timelineContainer; // place for timeHeader, showRows and indicator

    /**
     * `rowScroll` and `logoScroll` are separate vertical scroll views, for the rows and the logos.
     * They receive identical deltas, so each logo stays level with its row.
     */
    private VScroll rowScroll;
    private VScroll logoScroll;
    private HScroll horizontalScroll;

    private View nowIndicator;
    private TextView dateLabel;

    /**
     * True while `rebuild` runs; `refresh`, `scrollToPreset` and both touch handlers check it and
     * do nothing while it is set.
     */
    private boolean rebuilding;
    /**
     * Scale of the timeline; every cell width, label width and indicator offset passes through
     * `minutesToPixels`.
     */
    private int pixelsPerMinute;

    /**
     * Null until `setChannels` is called; `rebuild` creates no logos, labels or rows while it is
     * null.
     */
    private List<Channel> channels;

    private OnShowClickListener onShowClickListener;

    public interface OnShowClickListener {
        void onShowClick(Channel.Show show, Channel channel);
    }

    public OnShowClickListener getOnShowClickListener() {
        return onShowClickListener;
    }

    public void setOnShowClickListener(OnShowClickListener onShowClickListener) {
        this.onShowClickListener = onShowClickListener;
    }

    /**
     * Set by `rebuild` to whether the grid start lies in the past. It gates the now-indicator, all
     * of `refresh`'s work, and the automatic scroll to the current time.
     */
    private boolean indicatorVisible;

    /**
     * One listener shared by all cells: the show comes from the cell's tag and the channel from
     * its parent row's tag, both set in `rebuild`, so a cell must stay a direct child of a
     * channel-tagged row.
     */
    private View.OnClickListener showClickListener = new OnClickListener() {
        @Override
        public void onClick(View showCell) {
            if (onShowClickListener != null) {
                onShowClickListener.onShowClick((Channel.Show) showCell.getTag(), (Channel) ((View) showCell.getParent()).getTag());
            }
        }
    };

    public EpgContentView(Context context) {
        this(context, null);
    }

    /**
     * Builds the fixed view tree and then calls `rebuild`; with `channels` still null, that call
     * only resets the flag, and since `indicatorVisible` is false no scroll happens.
     */
    public EpgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlinger = new Flinger(context);

        pixelsPerMinute = getResources().getDimensionPixelSize(R.dimen.epg_content_view_pixels_per_minute);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        if (timeHeader == null || channelLogos == null || showRows == null || nowIndicator == null) {
            timeHeader = new LinearLayout(getContext());
            timeHeader.setOrientation(LinearLayout.HORIZONTAL);
            // Ids serve as anchors for `RelativeLayout` rules: `rowScroll` is placed below the
            // header, the timeline scroll right of the logos, and the divider line and logo column
            // below the date label.
            timeHeader.setId(R.id.time_header_id);
            timeHeader.setBackgroundColor(getResources().getColor(R.color.epg_content_view_gradient_color_end));

            channelLogos = new LinearLayout(getContext());
            channelLogos.setOrientation(LinearLayout.VERTICAL);
            channelLogos.setBackgroundColor(Color.WHITE);

            showRows = new LinearLayout(getContext());
            showRows.setOrientation(LinearLayout.VERTICAL);

            timelineContainer = new RelativeLayout(getContext());

            rowScroll = new VScroll(getContext());
            logoScroll = new VScroll(getContext());
            logoScroll.setId(R.id.channel_logos_id);
            logoScroll.setVerticalScrollBarEnabled(false);

            horizontalScroll = new HScroll(getContext());

            nowIndicator = new ImageView(getContext());
            nowIndicator.setBackgroundResource(R.drawable.now_indicator_line);

            dateLabel = new TextView(getContext());
            dateLabel.setId(R.id.date_label_id);

            View line = new View(getContext());
            line.setBackgroundColor(getResources().getColor(R.color.epg_content_view_gradient_color_end));
            line.setId(R.id.line_help_id);

            // `showRows` wraps its content, so its width follows the longest row and its height
            // follows the channel count; `getMaxScrollX` and `getMaxScrollY` read these sizes.
            rowScroll.addView(showRows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutParams timeHeaderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            timeHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            timeHeader.setLayoutParams(timeHeaderParams);

            timelineContainer.addView(timeHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutParams rowScrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowScrollParams.addRule(RelativeLayout.BELOW, R.id.time_header_id);
            timelineContainer.addView(rowScroll, rowScrollParams);

            LayoutParams nowIndicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            nowIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nowIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Provisional offset counted from midnight; once channels are set, `rebuild` replaces
            // it with an offset from `startMillis`.
            nowIndicatorParams.leftMargin = minutesToPixels(DateTime.now().getMinuteOfDay());

            timelineContainer.addView(nowIndicator, nowIndicatorParams);

            LayoutParams dateLabelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dateLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            dateLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The date label uses the same padding and text size as the header labels, and the 1
            // px line below it matches their 1 px bottom margin, so the logo column starts at the
            // same height as the show rows.
            addView(dateLabel, dateLabelParams);

            LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineParams.addRule(ALIGN_PARENT_LEFT);
            lineParams.addRule(BELOW, R.id.date_label_id);
            addView(line, lineParams);

            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.BELOW, R.id.line_help_id);
            logoScroll.setLayoutParams(lp);
            logoScroll.addView(channelLogos, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(logoScroll);

            horizontalScroll.addView(timelineContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LayoutParams hsp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Takes all space right of the logo column, so only the timeline scrolls sideways and
            // the logos scroll only vertically.
            hsp.addRule(RelativeLayout.RIGHT_OF, R.id.channel_logos_id);
            addView(horizontalScroll, hsp);
        }
        rebuild();
    }

    /**
     * Rebuilds at once on the calling thread; if the list passed in is null, the views already
     * built stay in place.
     */
    public void setChannels(List<Channel> data) {
        this.channels = data;
        rebuild();
    }

    /**
     * Does nothing during a rebuild or while the grid start lies in the future. Otherwise it moves
     * the indicator, trims the past, and re-marks which cells are on air.
     */
    public void refresh() {
        if (!rebuilding) {
            if (indicatorVisible) {
                updateNowIndicatorPosition();
                nowIndicator.requestLayout();

                // drop header labels and expired cells once the start lies more than an hour back
                if (DateTime.now().getMinuteOfDay() - DateTime.now().withMillis(startMillis).getMinuteOfDay() > 60) {
                    // Example: start 09:00 and now 11:10 give 670 − 540 = 130 minutes, which is
                    // over 60; the hour before now floored is 10:00 (600), so the difference is
                    // 60, two 30-minute labels (09:00 and 09:30) are removed, and the start
                    // becomes 10:00. Both values are minutes of the day.
                    int diff = DateTime.now().minusHours(1).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMinuteOfDay() - DateTime.now().withMillis(startMillis).getMinuteOfDay();
                    for (int i = 0; i < diff / 30; i++) {
                        timeHeader.removeViewAt(0);
                    }
                    // Must be updated before the cell loop, because `isFirstShowExpired` and the
                    // width below compare against the new start.
                    startMillis = DateTime.now().minusHours(1).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();

                    // remove expired cells and shrink the first remaining one
                    for (int i = 0; i < showRows.getChildCount(); i++) {
                        LinearLayout row = (LinearLayout) showRows.getChildAt(i);
                        if (row.getChildCount() > 0) {
                            // Stops on an empty row, because `isFirstShowExpired` returns false
                            // when there is no child.
                            while (isFirstShowExpired(row)) {
                                row.removeViewAt(0);
                            }
                            if (row.getChildCount() > 0) {
                                // The first cell now starts at the new grid start, so its width
                                // becomes the minutes from that start to the show's end, e.g. end
                                // 10:45 with start 10:00 gives 45 minutes.
                                row.getChildAt(0).getLayoutParams().width = minutesToPixels(((Channel.Show) (row.getChildAt(0).getTag())).end.getMinuteOfDay() - DateTime.now().withMillis(startMillis).getMinuteOfDay());
                            }
                            row.requestLayout();
                        }
                    }
                }

                // Runs on every refresh, not only after trimming, so a show's selected state
                // follows `ChannelController.isOnAir` as time passes.
                for (int i = 0; i < showRows.getChildCount(); i++) {
                    LinearLayout row = (LinearLayout) showRows.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        ShowCell cell = (ShowCell) row.getChildAt(j);
                        if (cell != null) {
                            if (cell.getTag() != null) {
                                cell.setSelected(ChannelController.isOnAir(((Channel.Show) cell.getTag())));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the first cell's show ends strictly before `startMillis`, or when that cell has no
     * tag; false for an empty row, which ends the removal loop in `refresh`.
     */
    private boolean isFirstShowExpired(LinearLayout row) {
        if (row.getChildAt(0) != null) {
            if (row.getChildAt(0).getTag() != null) {
                return ((Channel.Show) row.getChildAt(0).getTag()).end.isBefore(startMillis);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Presets 0, 1 and 2 target now, 20:15 today and 23:59 today; any other value keeps 30
     * minutes. Each is counted as minutes of the day from the grid start, then moved back an hour.
     * Example: start 09:00 and now 14:10 give 850 − 540 − 60 = 250 minutes.
     */
    public void scrollToPreset(int preset) {
        if (channels != null && !rebuilding) {
            int position = 30;
            switch (preset) {
                case 0: {
                    position = DateTime.now().getMinuteOfDay() - DateTime.now().withMillis(startMillis).getMinuteOfDay(); // now
                    break;
                }
                case 1: {
                    position = DateTime.now().withHourOfDay(20).withMinuteOfHour(15).getMinuteOfDay() - DateTime.now().withMillis(startMillis).getMinuteOfDay(); // today 20.15
                    break;
                }
                case 2: {
                    position = DateTime.now().withHourOfDay(23).withMinuteOfHour(59).getMinuteOfDay() - DateTime.now().withMillis(startMillis).getMinuteOfDay(); // today 23.59
                    break;
                }
            }
            position -= 60; // show an hour before the target
            // Y is 0, so the vertical scroll views go back to the first channel while the timeline
            // moves.
            smoothScrollAllTo(minutesToPixels(position), 0);
        }
    }

    /**
     * Clears the logos, labels and rows, then recreates them from `channels`. The grid runs from
     * the earliest show start to the latest show end, both floored to the full hour, e.g. shows
     * from 09:20 to 23:45 give 09:00 and 23:00.
     */
    private void rebuild() {
        rebuilding = true;

        if (channels != null) {
            timeHeader.removeAllViews();
            channelLogos.removeAllViews();
            showRows.removeAllViews();

            int logoSize = (int) getResources().getDimension(R.dimen.epg_content_view_channel_logo_image_size);
            int padding = getResources().getDimensionPixelSize(R.dimen.epg_content_label_padding_vertical);

            startMillis = Long.MAX_VALUE;
            endMillis = Long.MIN_VALUE;

            for (Channel channel : channels) {
                for (int i = 0; i < channel.shows.size(); i++) {
                    Channel.Show show = channel.shows.get(i);
                    // The raw start is compared with the already floored value, e.g. with 09:00
                    // held, a show at 09:20 changes nothing and one at 08:50 gives 08:00.
                    if (show.getStartCut().getMillis() < startMillis) {
                        startMillis = show.getStartCut().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    }
                    if (show.getEndCut().getMillis() > endMillis) {
                        endMillis = show.getEndCut().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    }
                }

                // Same height and bottom margin as each show row built below, so logo i lines up
                // with row i.
                LinearLayout.LayoutParams channelLogoParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.epg_content_view_channel_logo_width), (int) getResources().getDimension(R.dimen.epg_content_view_channel_logo_image_size));
                channelLogoParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.epg_content_cell_margin_bottom);
                channelLogoParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.epg_content_cell_margin_bottom);
                ViewGroup channelLogosItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.channel_logo, channelLogos, false);
                channelLogosItem.setLayoutParams(channelLogoParams);
                channelLogosItem.setId(channel.id);
                // Picasso loads the logo without blocking this method, scaled to fit inside a
                // `logoSize` square.
                BaseApplication.picassoInstance.load(channel.channelLogo).resize(logoSize, logoSize).centerInside().into((ImageView) channelLogosItem.findViewById(R.id.channel_logo));
                channelLogos.addView(channelLogosItem);
            }

            // In the first half of the current hour the grid starts 30 minutes later. For example,
            // start 09:00 and now 14:10 give 09:30, so the header starts on the half hour. Without
            // shows there is no start to move.
            if (DateTime.now().getMinuteOfHour() < 30 && startMillis != Long.MAX_VALUE) {
                startMillis += TimeUnit.MINUTES.toMillis(30);
            }

            // One params object shared by every label; each label is 30 minutes wide, so label k
            // sits k × 30 minutes after `startMillis`.
            LinearLayout.LayoutParams timeHeaderLabelParams = new LinearLayout.LayoutParams(minutesToPixels(30), LinearLayout.LayoutParams.MATCH_PARENT);
            timeHeaderLabelParams.bottomMargin = 1;

            DateTime startDateTime = DateTime.now().withMillis(startMillis);
            // False when the grid starts in the future; then the indicator is hidden, `refresh`
            // does nothing and no automatic scroll runs.
            indicatorVisible = startDateTime.isBeforeNow();

            // Shows the weekday abbreviation, day and month of the grid start.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("EE dd.MM.");
            dateLabel.setText(startDateTime.toString(dtf));
            dateLabel.setTextColor(Color.GRAY);
            dateLabel.setClickable(false);
            dateLabel.setPadding(0, padding, 0, padding);
            dateLabel.setBackgroundColor(Color.WHITE);
            dateLabel.setFocusableInTouchMode(false);
            dateLabel.setGravity(Gravity.CENTER_VERTICAL);
            dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.epg_content_view_show_font_size));
            dateLabel.setTypeface(BaseApplication.robotoRegularTypeface);

            // Labels go from the start up to, but not including, `endMillis` in 30-minute steps,
            // e.g. 09:00 to 23:00 gives 28 labels, the last one 22:30.
            while (startDateTime.getMillis() < endMillis) {
                TextView timeLabel = new TextView(getContext());
                timeLabel.setText("| " + startDateTime.toString(DateTimeFormat.forPattern("HH:mm")));
                timeLabel.setTextColor(Color.GRAY);
                timeLabel.setBackgroundColor(Color.WHITE);
                timeLabel.setPadding(0, padding, 0, padding);
                timeLabel.setClickable(false);
                timeLabel.setFocusableInTouchMode(false);
                timeLabel.setGravity(Gravity.CENTER_VERTICAL);
                timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.epg_content_view_show_font_size));
                timeLabel.setTypeface(BaseApplication.robotoRegularTypeface);
                timeHeader.addView(timeLabel, timeHeaderLabelParams);
                startDateTime = startDateTime.plusMinutes(30);
            }

            // One row per channel, in the same order as the logos. Cells sit side by side, so a
            // cell's x offset is the summed length in pixels of the shows before it in that
            // channel's list.
            for (Channel channel : channels) {
                LinearLayout row = new LinearLayout(getContext());
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.epg_content_view_channel_logo_image_size));
                rowParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.epg_content_cell_margin_bottom);
                row.setLayoutParams(rowParams);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (Channel.Show show : channel.shows) {
                    ShowCell cell = new ShowCell(getContext(), show.formatTitle.content, DateUtils.formatHourMinute(show.start), DateUtils.formatHourMinute(show.end), false, null);
                    cell.setTag(show);
                    cell.setBackgroundResource(R.drawable.epg_content_cell_background);
                    cell.setOnClickListener(showClickListener);
                    cell.setSelected(ChannelController.isOnAir(show));
                    // The margin is taken from the width and added back as the right margin, so
                    // each cell occupies exactly its length, e.g. 3 px per minute, 30 minutes and
                    // a 2 px margin give width 88 plus 2. Widths clamped to 0 get no margin and
                    // take no space.
                    LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(Math.max(0, minutesToPixels(show.getLengthInMinutes()) - getResources().getDimensionPixelSize(R.dimen.epg_content_cell_margin_bottom)), LinearLayout.LayoutParams.MATCH_PARENT);
                    if (lpc.width != 0) {
                        lpc.rightMargin = getResources().getDimensionPixelSize(R.dimen.epg_content_cell_margin_bottom);
                    }
                    row.addView(cell, lpc);
                }
                row.setTag(channel);
                showRows.addView(row, rowParams);
            }

            // Placed only after the final `startMillis`, including the half-hour shift, is known.
            updateNowIndicatorPosition();
            requestLayout();
        }
        // Cleared before `scrollToPreset`, which does nothing while the flag is set.
        rebuilding = false;
        if (indicatorVisible) {
            scrollToPreset(0);
        }
    }

    /**
     * Example: start 09:00 and now 14:10:30 give 310 elapsed minutes, reduced by one to 309, so
     * the line sits at 309 × `pixelsPerMinute`. The caller must request layout for the new margin
     * to apply.
     */
    private void updateNowIndicatorPosition() {
        if (indicatorVisible) {
            nowIndicator.setVisibility(VISIBLE);

            // place the current time indicator by the minutes passed since the start of the grid
            int presetPosition = (int) TimeUnit.MILLISECONDS.toMinutes(DateTime.now().getMillis() - startMillis);
            presetPosition--;

            ((LayoutParams) nowIndicator.getLayoutParams()).leftMargin = minutesToPixels(presetPosition);
        } else {
            nowIndicator.setVisibility(GONE);
        }
    }

    /**
     * A down event is recorded and passed on, so cells can still get clicks. A move beyond the
     * slop on either axis is taken, and the rest of the gesture then goes to `onTouchEvent`. The
     * down point stays unchanged, so that method's first move scrolls by the whole distance since
     * the down.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!rebuilding) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int dx = Math.abs(downX - (int) event.getRawX());
                    int dy = Math.abs(downY - (int) event.getRawY());
                    if (dx > touchSlop || dy > touchSlop) {
                        return true;
                    }

                    return false;
            }
        }

        return false;
    }

    /**
     * Returns true for every event outside a rebuild, so this view keeps receiving the gesture
     * even when no child handled the down. A down stops any running fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rebuilding) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mFlinger.isFinished()) {
                    mFlinger.stop();
                }
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                // Previous minus current: dragging the finger left gives a positive delta, which
                // scrolls toward later times.
                int deltaX = downX - currentX;
                int deltaY = downY - currentY;
                downX = currentX;
                downY = currentY;

                // Record down location and scroll by the delta
                scrollBy(deltaX, deltaY);
                break;

            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at `maxFlingVelocity`.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                // Convert to integer because that's what the Scroller
                // uses
                final int initialXVelocity = (int) velocityTracker.getXVelocity();
                final int initialYVelocity = (int) velocityTracker.getYVelocity();

                // A fling starts if either axis exceeds the minimum; its bounds are the content
                // size of `showRows`.
                if (Math.abs(initialXVelocity) > minFlingVelocity || Math.abs(initialYVelocity) > minFlingVelocity) {
                    // Start the fling
                    mFlinger.fling(downX, downY, initialXVelocity, initialYVelocity, getMaxScrollX(), getMaxScrollY());
                } else {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        horizontalScroll.scrollBy(x, y);
        rowScroll.scrollBy(x, y);
        logoScroll.scrollBy(x, y);
    }

    public void smoothScrollAllTo(int x, int y) {
        horizontalScroll.smoothScrollTo(x, y);
        rowScroll.smoothScrollTo(x, y);
        logoScroll.smoothScrollTo(x, y);
    }

    /**
     * Full content width of the rows, used as the fling's upper x bound.
     */
    private int getMaxScrollX() {
        return showRows.getWidth();
    }

    private int getMaxScrollY() {
        return showRows.getHeight();
    }

    /**
     * Runs a fling by reading the `Scroller`'s absolute position on each posted run and turning
     * its change into a relative `scrollBy`, because the content is spread over three scroll
     * views. Re-posting stops once the scroller reports no further movement or has been forced
     * finished by `stop`.
     */
    private class Flinger implements Runnable {
        private final Scroller mScroller;
        private int mLastX = 0;
        private int mLastY = 0;

        Flinger(Context context) {
            mScroller = new Scroller(context);
        }

        /**
         * `post` belongs to the enclosing view, so `run` executes on the UI thread, after the
         * current event.
         */
        void fling(int startX, int startY, int velocityX, int velocityY, int maxX, int maxY) {
            // Set up the Scroller for a fling
            mScroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY);
            mLastX = startX;
            mLastY = startY;

            // Post a callback to drive the animation
            post(this);
        }

        public void run() {

            // Continue if the scroll hasn't finished.
            if (!mScroller.isFinished()) {

                // Compute the next scroller offset
                boolean more = mScroller.computeScrollOffset();
                int x = mScroller.getCurrX();
                int y = mScroller.getCurrY();

                // Work out the difference from the last time this was run
                int diffX = mLastX - x;
                int diffY = mLastY - y;

                // If the scroller has moved, then update the scroll
                if (diffX != 0 || diffY != 0) {
                    scrollBy(diffX, diffY);
                    mLastX = x;
                    mLastY = y;
                }

                // If there is more to do, then re-post this runnable
                if (more) {
                    post(this);
                }
            }
        }

        boolean isFinished() {
            return mScroller.isFinished();
        }

        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }
    }

    /**
     * Returns false from `onTouchEvent`, so it never consumes touches itself; its position changes
     * only through the outer view's `scrollBy` and `smoothScrollAllTo`.
     */
    private static class VScroll extends ScrollView {

        public VScroll(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public VScroll(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VScroll(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false; // disable direct scroll
        }
    }

    /**
     * Same as `VScroll`, but for the horizontal timeline.
     */
    private static class HScroll extends HorizontalScrollView {

        public HScroll(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public HScroll(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HScroll(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false; // disable direct scroll
        }
    }

    private int minutesToPixels(int minutes) {
        // Linear and unchecked: 30 minutes at 3 px per minute gives 90, and negative minutes give
        // negative pixels.
        return pixelsPerMinute * minutes;
    }
}
