/*
 * Lists match events such as bookings, goals and substitutions in their natural ordering,
 * ascending while the match state is Current and descending otherwise. Each row shows the player
 * name and minute, and the event icon and minute sit on the right for team 1 and on the left for
 * any other team. Rows alternate between white and a stripe colour, and the divider appears only
 * under the last row when enabled. View holders cache child views, so recycled rows only rebind.
 */
package de.ixvoza.mobiletv.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.client.repackaged.com.google.common.base.Objects;
import com.google.common.collect.Ordering;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.model.Bookings;
import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.model.Substitution;
import de.ixvoza.mobiletv.util.Common;

import java.util.List;

import net.norvezo.avo.avoandroid.R;

/**
 * Adapter for match stats
 */
public final class MatchStatsAdapter extends de.ixvoza.mobiletv.adapter.BaseAdapter<MatchStat> {

    /**
     * Read once per adapter from resources and used for even rows.
     */
    private final int whiteColor = BaseApplication.instance.getResources().getColor(R.color.white);
    /**
     * Colour for odd rows, giving the list its stripes.
     */
    private final int stripeColor = Color.parseColor("#f4f4f4");
    /**
     * When true, the divider appears only below the final row.
     */
    private boolean showDivider;

    protected static class ViewHolder {
        protected TextView playerName;
        protected TextView minute;
        protected View divider;
    }

    /**
     * Holds the item of the row bound most recently in getView.
     */
    private MatchStat currentStat;

    /**
     * Constructs a new MatchStatsAdapter
     */
    public MatchStatsAdapter(List<MatchStat> stats, MatchState state, boolean showDivider) {
        // Sorts a copy, so the caller's list keeps its order; items a, b, c in natural order show
        // as a, b, c for Current and as c, b, a for any other state.
        super(state == MatchState.Current ? Ordering.natural().sortedCopy(stats) : Ordering.natural().reverse().sortedCopy(stats));
        this.showDivider = showDivider;
    }

    /**
     * Updates match stats
     */
    public void updateStats(List<MatchStat> stats, MatchState state) {
        items = stats;

        setItems(state == MatchState.Current ? Ordering.natural().sortedCopy(items) : Ordering.natural().reverse().sortedCopy(items));
        notifyDataSetChanged();
    }

    /**
     * Maps a stat type to a drawable: yellow or red for bookings, goal for scores, and next_red or
     * next_green for substitutions. Any other type returns 0, which the compound drawable calls
     * treat as no icon.
     */
    private static int getStatIcon(MatchStat stat) {

        if (stat.getType() == MatchStat.MatchStatType.Booking) {

            // Any booking whose extra info is not the yellow card type, including null, gets the
            // red drawable.
            return Objects.equal(stat.getExtraInfo(), Bookings.BookingType.YellowCard) ? R.drawable.yellow :
                    R.drawable.red;
        } else if (stat.getType() == MatchStat.MatchStatType.Score) {

            return R.drawable.goal;
        } else if (stat.getType() == MatchStat.MatchStatType.Substitution) {

            // Only substitutions marked Off get next_red, and every other value, including null,
            // gets next_green.
            return Objects.equal(stat.getExtraInfo(), Substitution.SubstitutionType.Off) ? R.drawable.next_red :
                    R.drawable.next_green;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        currentStat = getItem(position);

        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_matchstat, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.playerName = TextView.class.cast(convertView.findViewById(R.id.item_matchstat_title));
            viewHolder.minute = TextView.class.cast(convertView.findViewById(R.id.item_matchstat_minute));
            viewHolder.divider = convertView.findViewById(R.id.item_matchstat_divider);

            // If the layout has a divider, its thickness is set to the status bar height.
            if(viewHolder.divider != null) {
                viewHolder.divider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Common.getStatusBarHeight()));
            }

        } else {
            viewHolder = ViewHolder.class.cast(convertView.getTag());
        }

        viewHolder.playerName.setText(currentStat.getPlayerName());
        viewHolder.minute.setText(currentStat.getMinute() + "'");

        viewHolder.playerName.setTypeface(currentStat.getType() == MatchStat.MatchStatType.Score ?
                BaseApplication.robotoBoldTypeface : BaseApplication.robotoRegularTypeface);

		viewHolder.minute.setTypeface(BaseApplication.robotoLightTypeface);

        // Team 1 puts the minute on the right, otherwise on the left
        if(currentStat.getTeam() == 1) {
            // Rules are both set and cleared on every bind, because a recycled row may still carry
            // the other side's layout. A value of 0 removes a rule, and -1, RelativeLayout.TRUE,
            // enables it.
            RelativeLayout.LayoutParams minuteLayoutParams = RelativeLayout.LayoutParams.class.cast(viewHolder.minute.getLayoutParams());

            minuteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            minuteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            RelativeLayout.LayoutParams playerLayoutParams = RelativeLayout.LayoutParams.class.cast(viewHolder.playerName.getLayoutParams());
            playerLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            playerLayoutParams.addRule(RelativeLayout.LEFT_OF, viewHolder.minute.getId());

            viewHolder.playerName.setGravity(Gravity.RIGHT);
            // The icon goes after the name, next to the right-hand minute.
            viewHolder.playerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, getStatIcon(currentStat), 0);
        } else {
            // Every team value other than 1 takes this left-hand layout.
            RelativeLayout.LayoutParams minuteLayoutParams = RelativeLayout.LayoutParams.class.cast(viewHolder.minute.getLayoutParams());

            minuteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            minuteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

            RelativeLayout.LayoutParams playerLayoutParams = RelativeLayout.LayoutParams.class.cast(viewHolder.playerName.getLayoutParams());
            playerLayoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.minute.getId());
            playerLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);

            viewHolder.playerName.setGravity(Gravity.LEFT);
            viewHolder.playerName.setCompoundDrawablesWithIntrinsicBounds(getStatIcon(currentStat),0, 0,0);
        }

        if(viewHolder.divider != null) {
            // With 5 rows and showDivider true, only position 4 shows the divider; setting GONE on
            // the others also resets recycled rows.
            viewHolder.divider.setVisibility(position == getCount() - 1 && showDivider ? View.VISIBLE : View.GONE);
        }

        // Even positions are white and odd positions striped, so rows 0 and 2 are white and row 1
        // is striped.
        if (position % 2 == 0) {

            convertView.setBackgroundColor(whiteColor);
        } else {

            convertView.setBackgroundColor(stripeColor);
        }

        return convertView;
    }
}
