/*
 * Hosts a video player frame above a list and an optional extra view, and lets the user drag the
 * player between a full-size top position and a half-size dock near the bottom-right corner. While
 * docked, the player can also be swiped off either side. Touch events feed a ViewDragHelper, whose
 * callback clamps positions and turns the player's top into slideOffset (0 at the top, 1 at
 * collapsedTop). onLayout then places and sizes every child from slideOffset and currentTop.
 * Event-bus messages, received only while attached, switch dragEnabled, fullScreen and osdVisible,
 * which gate all touch handling. Listener notifications for collapse, expand and snap arrive 300
 * ms after the state change.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.widget.VideoView;

import java.util.Calendar;

public class FloatingPlayerLayout extends RelativeLayout {

    private ViewDragHelper mDragHelper;
    private FrameLayout playerFrame;
    private View listView;
    private View backgroundView;
    /**
     * Fraction from 0 (player at top, full size) to 1 (player docked at collapsedTop), derived
     * from the dragged top and capped at 1.
     */
    private float slideOffset;
    /**
     * Last top reported by the drag helper; onLayout uses it for the player, list and extra view.
     */
    private int currentTop;
    /**
     * Top of the docked player; 0 until the first layout computes it.
     */
    private int collapsedTop;
    private int edgeMargin = 0;
    private int margin = 0;
    private int listViewId;
    private int playerFrameId;
    private float touchDownX;
    private float touchDownY;
    private int extraViewId;
    private View extraView;
    private VideoView videoView;
    /**
     * Accumulated drag distance, in pixels, a gesture must exceed before the player leaves the top
     * or a horizontal swipe starts.
     */
    private int dragThreshold = 0;
    /**
     * Whether the current gesture began with the player docked; only such gestures may drag
     * sideways.
     */
    private boolean startedDocked = false;
    /**
     * Absolute vertical travel since the last down; a release with travel under 20 px can count as
     * a tap.
     */
    private float verticalMovement;

    /**
     * True while the player rests at the top (offset 0); used so each transition notifies the
     * listener only once.
     */
    private boolean collapsed = true;
    private boolean fullScreen = false;
    private boolean osdVisible = false;
    private boolean hidePlayer = false;
    /**
     * Width captured at the first layout, -1 before it; smoothSlideTo computes its dock x from it.
     */
    private int layoutWidth = -1;

    /**
     * Share of the width given to the player: 0.6 beside an extra view, otherwise the full width.
     */
    private float playerWidthRatio;
    private boolean dragEnabled = true;
    private boolean locked = false;
    private FloatingPlayerEvent listener;

    private View overlayView;

    /**
     * Set by a channel switch so the Destroyed event that follows does not re-enable dragging,
     * leaving that to a later Prepared event.
     */
    private boolean pendingPlayChannel = false;
    private int indicatorSize = 0;
    /**
     * The docked player is 1/shrinkFactor of full size, so at offset 1 the scale is 1 - 1/2 = 0.5.
     */
    private int shrinkFactor = 2;
    /**
     * This counter and the next three hold per-gesture state; onViewReleased resets them.
     */
    private int verticalDragDistance = 0;
    private int horizontalDragDistance = 0;
    private boolean horizontalDrag = false;
    private boolean clampedVertical = false;
    /**
     * True while the player settles toward a side edge, which keeps the overlay shown; collapse()
     * clears it.
     */
    private boolean snappingToEdge = false;
    /**
     * Time of the last down event; a release within 500 ms of it is treated as a tap.
     */
    private long downTimeMillis;

    public FloatingPlayerLayout(Context context) {
        this(context, null);
    }

    public FloatingPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public FloatingPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child ids come from styleable indexes 0, 1 and 2 and stay 0 without attributes; the drag
     * helper and dimensions are set up either way.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.FloatingPlayerLayout);
            playerFrameId = a.getResourceId(0, 0);
            listViewId = a.getResourceId(1, 0);
            extraViewId = a.getResourceId(2, 0);
            a.recycle();
        }
        mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());

        edgeMargin = getResources().getDimensionPixelSize(R.dimen.commons_floating_player_math);
        margin = getResources().getDimensionPixelSize(R.dimen.commons_floating_player_margin);
        dragThreshold = getResources()
                .getDimensionPixelSize(R.dimen.commons_floating_player_drag_threshold);
        indicatorSize = getResources().getDimensionPixelSize(
                R.dimen.commons_floating_player_progress_indicator_size);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BaseApplication.eventBus.unregister(this);
    }

    /**
     * Full screen needs a relayout because onLayout then stretches the player over the whole view;
     * OSD visibility is only stored and makes the touch handlers skip dragging.
     */
    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        if (command instanceof PlayerCommand.FullScreen) {
            fullScreen = PlayerCommand.FullScreen.class.cast(command).enabled;
            requestLayout();
        }

        if (command instanceof PlayerCommand.OSDVisibilityChanged) {
            osdVisible = PlayerCommand.OSDVisibilityChanged.class.cast(command).visible;
        }
    }

    /**
     * Dragging is off while the player prepares and comes back once it is prepared or destroyed,
     * unless a channel switch is pending.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        if (event instanceof PlayerEvent.Preparing) {
            setEnableDrag(false);
        } else if (event instanceof PlayerEvent.Prepared) {
            setEnableDrag(true);
        } else if (event instanceof PlayerEvent.Stopped) {
            fullScreen = false;
            osdVisible = false;
        } else if (event instanceof PlayerEvent.Destroyed) {
            if (pendingPlayChannel) {
                pendingPlayChannel = false;
            } else {
                setEnableDrag(true);
            }
        }
    }

    @Subscribe
    public void onPlayChannelCommand(PlayChannelCommand command) {
        pendingPlayChannel = true;
        setEnableDrag(false);
    }

    @Subscribe
    public void onPlayRequestEvent(PlayRequestEvent event) {
        setEnableDrag(false);
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setEnableDrag(boolean enableDrag) {
        this.dragEnabled = enableDrag;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Resolves the configured children after inflation; the extra view is looked up only for a
     * positive id, and its presence decides the player width ratio.
     */
    @Override
    protected void onFinishInflate() {
        this.playerFrame = (FrameLayout) findViewById(playerFrameId);
        this.listView = findViewById(listViewId);
        if (this.extraViewId > 0) {
            this.extraView = findViewById(extraViewId);
        }
        this.backgroundView = findViewById(R.id.background);
        this.overlayView = findViewById(R.id.overlay);
        this.playerWidthRatio = hasExtraView() ? 0.6f : 1;
    }

    /**
     * Descends through containers with a single child until it reaches one with more than one
     * child. For example, frame → one wrapper → layout with three children returns that layout.
     */
    private ViewGroup findContentGroup(ViewGroup container) {
        if (container.getChildCount() > 1) {
            return container;
        } else {
            return findContentGroup((ViewGroup) container.getChildAt(0));
        }
    }

    public void setFloatingPlayerEvent(FloatingPlayerEvent listener) {
        this.listener = listener;
    }

    public void setHidePlayer(boolean hidePlayer) {
        this.hidePlayer = hidePlayer;
    }

    /**
     * Slides back to offset 0 at x 0, restores the alpha that the overlay logic may have zeroed,
     * and marks the player as at the top.
     */
    public void collapse() {
        snappingToEdge = false;
        playerFrame.setAlpha(1);
        smoothSlideTo(0f);
        notifyCollapsed();
        this.collapsed = true;
    }

    /**
     * Slides to the dock only while dragging is enabled; otherwise nothing changes.
     */
    public void expand() {
        if (dragEnabled) {
            smoothSlideTo(1f);
            notifyExpanded();
            this.collapsed = false;
        }
    }

    /**
     * Target top is collapsedTop × offset, and x is 0 at offset 0, else the width minus half the
     * player width minus the margin. For example, 1080 wide, ratio 1, margin 20 → 1080 − 540 − 20
     * = 520. Returns whether an animation started.
     */
    boolean smoothSlideTo(float slideOffset) {
        final int topBound = (int) (collapsedTop * slideOffset);
        int x = 0;
        if (slideOffset != 0) {
            x = layoutWidth - Math.min(getPlayerWidth(), layoutWidth) / shrinkFactor - margin;
        }
        if (mDragHelper.smoothSlideViewTo(playerFrame, x, topBound)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /**
     * Advances a running settle animation each frame and schedules the next frame until the helper
     * reports it finished.
     */
    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Full screen, a visible OSD, disabled dragging or the lock bypass the drag helper
        // entirely.
        if (fullScreen || osdVisible || !dragEnabled || locked) {
            return super.onTouchEvent(ev);
        }

        final int action = MotionEventCompat.getActionMasked(ev);

        // Only a down event can start an interception
        if (action != MotionEvent.ACTION_DOWN) {
            mDragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel();
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        boolean interceptTap = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                touchDownY = y;
                // A down on the player is claimed even if the helper would not intercept yet, so
                // this layout receives the rest of the gesture and can recognise taps on release.
                interceptTap = mDragHelper
                        .isViewUnder(playerFrame, (int) x, (int) y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float adx = Math.abs(x - touchDownX);
                final float ady = Math.abs(y - touchDownY);
                final int slop = mDragHelper.getTouchSlop();
                if (ady > slop && adx > ady) {
                    mDragHelper.cancel();
                    return false;
                }
            }
        }

        return mDragHelper.shouldInterceptTouchEvent(ev) || interceptTap;
    }

    /**
     * Passes every event to the drag helper, which calls back into DragHelperCallback, then
     * records the down position, time and docked state used on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fullScreen || osdVisible || !dragEnabled || locked) {
            return super.onTouchEvent(ev);
        }
        mDragHelper.processTouchEvent(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        boolean isHeaderViewUnder = mDragHelper
                .isViewUnder(playerFrame, (int) x, (int) y);
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                touchDownY = y;
                verticalMovement = 0;
                // Horizontal swiping is allowed only for gestures that begin while docked.
                startedDocked = isDocked();
                downTimeMillis = Calendar.getInstance().getTimeInMillis();
                break;
            }
            // A move records vertical travel and then falls through into the up handling.
            case MotionEvent.ACTION_MOVE:
                verticalMovement = Math.abs(y - touchDownY);
            case MotionEvent.ACTION_UP: {
                final float dx = x - touchDownX;
                final float dy = y - touchDownY;
                final int slop = mDragHelper.getTouchSlop();
                if (dx * dx + dy * dy < slop * slop && isHeaderViewUnder) {
                    if (slideOffset == 0) {
                    }
                }
            }
            break;
        }

        // Claims the event when it lands on the player or the list, so later events of the gesture
        // keep arriving here.
        return isHeaderViewUnder && isPointInView(playerFrame, (int) x, (int) y)
                || isPointInView(listView, (int) x, (int) y);
    }

    /**
     * Shifts the local touch point by this layout's screen origin and compares it with the child's
     * screen bounds; right and bottom edges are exclusive.
     */
    private boolean isPointInView(View view, int touchX, int touchY) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        int[] location = new int[2];
        getLocationOnScreen(location);

        touchX += location[0];
        touchY += location[1];

        return touchX >= viewLocation[0] && touchX < viewLocation[0] + view.getWidth()
                && touchY >= viewLocation[1] && touchY < viewLocation[1] + view.getHeight();
    }

    /**
     * Docked means the player's bottom sits exactly margin above this layout's bottom. For
     * example, height 1000, top 780, frame 200, margin 20 → docked.
     */
    private boolean isDocked() {
        return playerFrame.getTop() + playerFrame.getHeight() + margin == getHeight();
    }

    /**
     * Docked but no longer at the resting right-aligned x, that is, moved sideways.
     */
    private boolean isDockedAtSide() {
        return isDocked() && playerFrame.getLeft() != getWidth() - playerFrame.getWidth() - margin;
    }

    /**
     * Measures children with the incoming specs and takes the spec sizes as its own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize, heightSize;
        widthSize = resolveSizeAndState(desiredWidth,
                widthMeasureSpec,
                0);
        heightSize = resolveSizeAndState(desiredHeight,
                heightMeasureSpec,
                0);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The background always fills the layout; onViewPositionChanged fades it as the player
        // shrinks.
        backgroundView.layout(0, 0, getWidth(), getHeight());

        //Layout player
        if (!isDocked()) {
            // While docked this block is skipped, so the helper's sideways position survives
            // relayout. The size shrinks linearly to half at offset 1; for example, 1080 at offset
            // 1 → 540.
            int playerWidth = (int) (getPlayerWidth() - getPlayerWidth() * slideOffset / 2);
            int playerHeight = (int) (getPlayerHeight() - getPlayerHeight()
                    * slideOffset / 2);
            // Adding the list width makes the left/right arithmetic below work. At offset 0 the
            // frame spans 0 to player width; at offset 1 it spans width − player/2 − margin to
            // width − margin.
            playerWidth += getListWidth();
            if (fullScreen) {
                playerFrame.layout(0, 0, getWidth(), getBottom());
                if (videoView != null) {
                    videoView.layout(0, 0, getWidth(), getBottom());
                }
            } else if (hidePlayer) {
                playerFrame.layout(0, 0, getWidth(), 0);
            } else {

                // The top is capped at collapsedTop, so the frame never goes below the dock.
                playerFrame.layout(getWidth() - playerWidth + scaleByOffset(getListWidth())
                                - scaleByOffset(margin),
                        Math.min(currentTop, collapsedTop), getWidth() - getListWidth()
                                + scaleByOffset(getListWidth())
                                - scaleByOffset(margin),
                        playerHeight + Math.min(currentTop, collapsedTop));

                // The indicator shrinks with the offset and is re-centred in the frame; child
                // scaling skips it because it is sized here.
                int scaledIndicatorSize = indicatorSize - scaleByOffset(indicatorSize) / shrinkFactor;
                int farmeWidth = playerFrame.getRight() - playerFrame.getLeft();
                int frameHeight = playerFrame.getBottom() - playerFrame.getTop();
                findContentGroup(playerFrame).findViewById(R.id.indicator).layout(
                        farmeWidth / 2 - scaledIndicatorSize / 2,
                        frameHeight / 2 - scaledIndicatorSize / 2,
                        farmeWidth / 2 + scaledIndicatorSize / 2,
                        frameHeight / 2 + scaledIndicatorSize / 2
                );
            }
        }

        //Layout list
        listView.layout(scaleByOffset(getListWidth()) + (hasExtraView() ? scaleByOffset(edgeMargin)
                        : 0), playerFrame.getBottom() + scaleByOffset(edgeMargin),
                getWidth() - getListWidth() + scaleByOffset(getListWidth())
                        + (hasExtraView() ? scaleByOffset(edgeMargin) : 0),
                currentTop + b + scaleByOffset(edgeMargin));

        //Layout extra view
        if (extraView != null) {
            // At offset 0 the extra view fills the right column from player width to full width;
            // as the offset grows it slides right by list width × offset plus the scaled edge
            // margin, reaching off-screen at 1.
            extraView.layout(
                    getWidth() - getListWidth() + scaleByOffset(getListWidth()) + scaleByOffset(
                            edgeMargin), 0,
                    getWidth() + scaleByOffset(getListWidth()) + scaleByOffset(edgeMargin),
                    currentTop + b);
        }

        //Layout overlay view
        if (isDocked() && horizontalDrag || snappingToEdge) {
            // During a sideways swipe or edge snap, the player is hidden and the overlay is drawn
            // over its bounds instead.
            playerFrame.setAlpha(0);
            // The resting docked left edge; the overlay fades by distance from it in either
            // direction.
            int docked = getWidth() - playerFrame.getWidth() - margin;
            int position;
            // position is docked minus the distance from docked. For example, docked 520 and left
            // 390 or 650 both give 390 and alpha 0.75.
            if (playerFrame.getLeft() < docked) {
                position = docked - (docked - playerFrame.getLeft());
            } else {
                position = docked - (playerFrame.getLeft() - docked);
            }

            float alpha = 1;
            alpha *= position;
            alpha /= docked;
            if (alpha > 1)
                alpha = alpha - 1;
            this.overlayView.setAlpha(alpha);
            this.overlayView
                    .layout(playerFrame.getLeft(), playerFrame.getTop(), playerFrame.getRight(),
                            playerFrame.getBottom());
        } else {
            // Outside a swipe, the player shows again and the overlay gets an empty rectangle.
            playerFrame.setAlpha(1);
            this.overlayView.layout(0, 0, 0, 0);
        }

        if (collapsedTop == 0) {
            // Computed once from the frame's full height. For example, height 1920, frame 608,
            // margin 20 → 1920 − 304 − 20 = 1596.
            collapsedTop = getHeight() - playerFrame.getHeight() / shrinkFactor - margin;
        }

        if (layoutWidth == -1) {
            layoutWidth = getWidth();
        }
    }

    /**
     * Scales by slideOffset, truncating toward zero.
     */
    private int scaleByOffset(int value) {
        return (int) (value * slideOffset);
    }

    private boolean hasExtraView() {
        return extraView != null;
    }

    /**
     * Width left over beside the player; 0 when the ratio is 1.
     */
    private int getListWidth() {
        return getWidth() - getPlayerWidth();
    }

    private int getPlayerWidth() {
        return (int) (getWidth() * playerWidthRatio);
    }

    /**
     * 16:9 height; for example, width 1080 → 607 after integer division.
     */
    private int getPlayerHeight() {
        return getPlayerWidth() * 9 / 16;
    }

    /**
     * Delays the call by 300 ms and checks the listener when it runs, not when it is posted.
     */
    private void notifySnapped() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSnapped();
            }
        }, 300);
    }

    private void notifyExpanded() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onExpanded();
            }
        }, 300);
    }

    private void notifyCollapsed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onCollapsed();
            }
        }, 300);
    }


    /**
     * Only the player frame can be captured, so the list and extra view never move through the
     * helper.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            return view == playerFrame;
        }

        /**
         * Offset is top / collapsedTop, capped at 1; for example, top 798 with collapsedTop 1596 →
         * 0.5, scale 0.75. A video view scales about its bottom-right corner and other content
         * children about the top-left. The relayout lets onLayout reposition everything.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            currentTop = top;
            slideOffset = Math.min(1f,
                    top / (float) collapsedTop);
            if (listener != null)
                listener.onSlide(slideOffset);
            if (videoView != null) {
                videoView.setPivotX(playerFrame.getWidth());
                videoView.setPivotY(playerFrame.getHeight());
                videoView.setScale(1 - slideOffset / shrinkFactor);
                videoView.requestLayout();
            } else {
                for (int a = 0; a < findContentGroup(playerFrame).getChildCount(); a++) {
                    View child = findContentGroup(playerFrame).getChildAt(a);
                    if (child.getId() == R.id.indicator) {
                        continue;
                    }
                    child.setPivotX(0);
                    child.setPivotY(0);
                    child.setScaleX(1 - slideOffset / shrinkFactor);
                    child.setScaleY(1 - slideOffset / shrinkFactor);
                }
            }

            backgroundView.setAlpha(1 - slideOffset);
            requestLayout();
        }

        /**
         * Clears the per-gesture state first, so the next gesture starts fresh whatever branch
         * returns early.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            startedDocked = false;
            horizontalDragDistance = 0;
            verticalDragDistance = 0;
            horizontalDrag = false;
            clampedVertical = false;

            int finalLeft = 0;
            int finalTop = 0;

            // A quick release is a tap: it clicks the first clickable content child under the down
            // point, shifted into frame coordinates when docked. At the top it toggles the OSD,
            // and when docked it returns the player to the top, skipping the settle.
            if (Calendar.getInstance().getTimeInMillis() - downTimeMillis < 500) {
                int x = (int) (touchDownX - (isDocked() ? playerFrame.getLeft() : 0));
                int y = (int) (touchDownY - (isDocked() ? playerFrame.getTop() : 0));
                if (videoView == null) {
                    for (int a = 0; a < findContentGroup(playerFrame).getChildCount(); a++) {
                        View child = findContentGroup(playerFrame).getChildAt(a);
                        if (child.isClickable()) {
                            Rect childRect = new Rect();
                            child.getHitRect(childRect);
                            if (childRect.contains(x, y)) {
                                child.callOnClick();
                                break;
                            }
                        }
                    }
                }
                if (slideOffset == 0 && (yvel == 0 || verticalMovement < 20)) {
                    BaseApplication.eventBus.post(new PlayerCommand.ChangeOSDVisibility());
                    return;
                } else if (slideOffset == 1 && (yvel == 0 || verticalMovement < 20)) {
                    collapse();
                    return;
                }
            }

            // Goes to the dock on a downward fling, on a release past halfway with no vertical
            // speed, or when moved sideways while docked; otherwise back to the top.
            if (yvel > 0 || (yvel == 0 && slideOffset > 0.5f) || isDockedAtSide()) {
                finalTop += collapsedTop;
                finalLeft = getWidth() - getPlayerWidth() / shrinkFactor - margin;
                if (collapsed) {
                    collapsed = false;
                    notifyExpanded();
                }
            } else {
                if (!collapsed) {
                    collapsed = true;
                    notifyCollapsed();
                }
            }

            // A docked player dragged far enough left settles at x 0. Without an extra view the
            // limit is width/4 − margin; for example, 1080 → 250.
            if (isDocked() && playerFrame.getLeft() < (hasExtraView() ?
                    getWidth() - 1.5 * playerFrame.getWidth() - margin : getWidth() / 4)
                    - margin) {
                snappingToEdge = true;
                mDragHelper.settleCapturedViewAt(0, finalTop);
                notifySnapped();
            } else if (isDocked() && playerFrame.getRight() > getWidth()
                    + playerFrame.getWidth() / 3) {
                snappingToEdge = true;
                mDragHelper.settleCapturedViewAt(getWidth() + playerFrame.getWidth(), finalTop);
                notifySnapped();
            } else {
                try {
                    mDragHelper.settleCapturedViewAt(finalLeft, finalTop);
                } catch (Exception e) {

                }
            }

            invalidate();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        /**
         * No vertical range while docked at the side, so vertical motion does not count toward
         * capturing the player.
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            return isDockedAtSide() ? 0 : collapsedTop;
        }

        /**
         * Sums dy over the gesture. From the top, the player stays pinned until the downward total
         * passes dragThreshold. A gesture begun docked holds its top until vertical travel reaches
         * the threshold, and a started horizontal swipe freezes it. Otherwise the top is clamped
         * to 0 through height − frame − margin, and sideways dragging is blocked for the rest of
         * the gesture.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            verticalDragDistance = verticalDragDistance + dy;
            int finalTop = 0;
            if (playerFrame.getTop() == 0 && verticalDragDistance < dragThreshold) {
                finalTop = 0;
            } else {
                if ((startedDocked && Math.abs(verticalDragDistance) < dragThreshold) || horizontalDrag) {
                    finalTop = currentTop;
                } else {
                    clampedVertical = true;
                    if (isDockedAtSide()) {
                        finalTop = getHeight() - playerFrame.getHeight();
                    } else {
                        final int playerBottomBound =
                                getHeight() - playerFrame.getHeight() - margin;
                        finalTop = Math.min(Math.max(top, 0), playerBottomBound);
                    }
                }
            }

            return finalTop;
        }

        /**
         * Sideways motion is allowed only for gestures begun docked, past dragThreshold, with no
         * vertical clamping yet; bounds from minus the frame width to the layout width let the
         * player leave either side.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            horizontalDragDistance = horizontalDragDistance + dx;
            int finalLeft = left;
            if (startedDocked && Math.abs(horizontalDragDistance) >= dragThreshold
                    && !clampedVertical) {
                horizontalDrag = true;
                if (isDocked()) {
                    final int leftBound = -playerFrame.getWidth();
                    final int rightBound = getWidth();
                    finalLeft = Math.min(Math.max(leftBound, left), rightBound);
                }
            } else {
                finalLeft = playerFrame.getLeft();
            }
            return finalLeft;
        }
    }

    /**
     * onSlide fires on every position change; the other three callbacks arrive 300 ms after their
     * transition.
     */
    public interface FloatingPlayerEvent {

        public void onSlide(float slideOffset);

        public void onCollapsed();

        public void onExpanded();

        public void onSnapped();
    }
}
