package de.ixvoza.mobiletv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with their child rows growing from, or
 * shrinking to, no height. It needs an {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (AnimatedExpandableListAdapter) adapter;
        this.adapter.listView = this;
    }

    public boolean expandGroupAnimated(int groupPosition) {
        adapter.animations.put(groupPosition, true);
        if (!expandGroup(groupPosition)) {
            adapter.animations.delete(groupPosition);
            return false;
        }
        return true;
    }

    /**
     * The child rows shrink and the group closes when they are gone; a group whose rows are not all
     * on screen closes at once.
     */
    public boolean collapseGroupAnimated(int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        int flatPosition = getFlatListPosition(getPackedPositionForChild(groupPosition, 0));
        int lastFlatPosition = getFlatListPosition(getPackedPositionForChild(groupPosition,
                adapter.getChildrenCount(groupPosition) - 1));
        if (flatPosition < getFirstVisiblePosition() || lastFlatPosition > getLastVisiblePosition()) {
            return collapseGroup(groupPosition);
        }
        adapter.animations.put(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * An adapter whose child rows come from {@link #getRealChildView}; it animates them while their
     * group opens or closes. Each group has {@link #getRealChildrenCount} children (one by default).
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups to animate on their next child bind: true opens, false closes. */
        private final SparseBooleanArray animations = new SparseBooleanArray();
        private AnimatedExpandableListView listView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public int getRealChildrenCount(int groupPosition) {
            return 1;
        }

        /** The view type of the group's child rows, below {@link #getChildTypeCount()}. */
        public int getChildType(int groupPosition) {
            return 0;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getChildType(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (animations.indexOfKey(groupPosition) >= 0) {
                boolean opening = animations.get(groupPosition);
                // the group closes when its last row has shrunk
                animate(view, groupPosition, opening, !opening && isLastChild);
                if (isLastChild) {
                    animations.delete(groupPosition);
                }
            }
            return view;
        }

        private void animate(final View view, final int groupPosition, boolean opening, final boolean collapseAtEnd) {
            if (view.getVisibility() == View.GONE) {
                if (collapseAtEnd) {
                    listView.collapseGroup(groupPosition);
                }
                return;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int height = view.getMeasuredHeight();
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ValueAnimator animator = opening ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // a list row of height 0 would be measured at its full height
                    layoutParams.height = Math.max(1, (Integer) animation.getAnimatedValue());
                    view.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.requestLayout();
                    if (collapseAtEnd) {
                        listView.collapseGroup(groupPosition);
                    }
                }
            });
            animator.start();
        }
    }
}
