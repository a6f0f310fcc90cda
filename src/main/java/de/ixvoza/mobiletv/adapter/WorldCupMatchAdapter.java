/*
 * Turns a list of World Cup matches into a flat list of rows in which each kickoff date gets a
 * header row followed by that date's matches. setMatches must run before the adapter is used: it
 * groups consecutive matches by date and records, for each date, the group's row count (header
 * plus matches), its date key and its weekday. getCount, getItem and getItemViewType all walk
 * those group sizes to map a list position to either a header string or a match. getView then
 * binds the matching layout, loads team and broadcaster logos through Picasso and marks matches
 * that are live right now.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.model.WorldCupMatch;
import de.ixvoza.mobiletv.model.WorldCupTeams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Adapter to render world cup matches with team data.
 */
public class WorldCupMatchAdapter extends android.widget.BaseAdapter {

    /**
     * Null until setMatches runs; getCount reads it directly, so the adapter must not be attached
     * before then.
     */
    private List<WorldCupMatch> matches;
    /**
     * Row count of each date group with its header included, so a date with three matches holds 4.
     */
    private List<Integer> groupSizes;
    /**
     * Date keys in yyyy-MM-dd form, index-aligned with groupSizes and weekdays.
     */
    private List<String> dateKeys;
    private List<String> weekdays;

    /**
     * Parses the date keys that setMatches stores.
     */
    DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * Parses match start and end times, which must be in this form or parseDateTime throws.
     */
    DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    /**
     * The German locale makes the header print German month names.
     */
    DateTimeFormatter headerFormat = DateTimeFormat.forPattern("dd. MMMM yyyy").withLocale(Locale.GERMAN);

    protected LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);

    public WorldCupMatchAdapter() {
        // the instance is not kept, only its construction is needed
        new WorldCupTeams();
    }

    @Override
    public int getCount() {
        // One row per match plus one header row per date group: five matches on two dates give 7
        // rows.
        return matches.size() + groupSizes.size();
    }

    @Override
    public Object getItem(int position) {
        int pos = position;

        // pos becomes the offset inside group i by subtracting the sizes of the earlier groups;
        // offset 0 is that group's header.
        for (int i = 0; i < groupSizes.size(); i++) {
            if (pos < groupSizes.get(i).intValue()) {
                if (pos == 0) {
                    // Re-parses the stored key and prints it in header form, prefixed with that
                    // group's weekday.
                    String date = headerFormat.print(dateFormat.parseDateTime(dateKeys.get(i)));
                    return weekdays.get(i) + ", " + date;
                } else {
                    // Subtracts the i+1 header rows up to and including this group's: with group
                    // sizes [3,2], position 4 leaves pos 1 in group 1 and yields match 4-1-1=2.
                    return matches.get(position - i - 1);
                }
            }

            pos -= groupSizes.get(i).intValue();
        }

        if (pos == 0) {
            // position lies past the last counted group, use the last date header
            String date = headerFormat.print(dateFormat.parseDateTime(dateKeys.get(dateKeys.size() - 1)));
            return weekdays.get(dateKeys.size() - 1) + ", " + date;
        } else {
            return matches.get(position - groupSizes.size() - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        // Type 0 is a header row; because two view types are declared, a recycled convertView
        // always comes from the same layout as the row it is reused for.
        if (getItemViewType(position) == 0) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.view_date_header, parent, false);
            }

            TextView header = (TextView) view.findViewById(R.id.title_field);
            header.setText((String) getItem(position));
            return view;
        }
        else {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.view_worldcup_match, parent, false);
            }

            final WorldCupMatch match = (WorldCupMatch) getItem(position);

            TextView homeTeamName = (TextView) view.findViewById(R.id.home_team_name_field);
            homeTeamName.setText(match.team1.t);

            TextView awayTeamName = (TextView) view.findViewById(R.id.away_team_name_field);
            awayTeamName.setText(match.team2.t);

            TextView homeTeamScore = (TextView) view.findViewById(R.id.score_home_big_field);
            homeTeamScore.setText(match.getTeamScore(0));

            TextView awayTeamScore = (TextView) view.findViewById(R.id.score_away_big_field);
            awayTeamScore.setText(match.getTeamScore(1));

            // hide the group title when the group value is longer than a single letter
            if (match.group.t.length() > 1) {
                // Both branches set visibility and background explicitly, because a recycled row
                // may still carry the other state.
                view.findViewById(R.id.match_group_title_field).setVisibility(View.GONE);
                view.findViewById(R.id.match_group_value_field).setBackgroundDrawable(null);
            }
            else {
                view.findViewById(R.id.match_group_title_field).setVisibility(View.VISIBLE);
                view.findViewById(R.id.match_group_value_field).setBackgroundResource(R.drawable.rounded_box_redviolet2);
            }

            TextView groupField = (TextView) view.findViewById(R.id.match_group_value_field);
            groupField.setText(match.group.t);

            TextView timeField = (TextView) view.findViewById(R.id.match_time_field);
            timeField.setText(match.kickoff.t);

            TextView locationField = (TextView) view.findViewById(R.id.match_location_field);
            locationField.setText(match.location.t);

            ImageView homeLogo = (ImageView) view.findViewById(R.id.home_team_logo_field);
            // Team logos are resource ids looked up by team key; a null or unknown key leaves the
            // logo empty.
            if (match.team1key.t != null && WorldCupTeams.logos.containsKey(match.team1key.t)) {
                BaseApplication.picassoInstance.load(WorldCupTeams.logos.get(match.team1key.t).intValue()).into(homeLogo);
            }
            else {
                // Cancelling first keeps an earlier load into this recycled ImageView from
                // finishing later and overwriting the cleared image.
                BaseApplication.picassoInstance.cancelRequest(homeLogo);
                homeLogo.setImageDrawable(null);
            }

            ImageView awayLogo = (ImageView) view.findViewById(R.id.away_team_logo_field);
            if (match.team2key.t != null && WorldCupTeams.logos.containsKey(match.team2key.t)) {
                BaseApplication.picassoInstance.load(WorldCupTeams.logos.get(match.team2key.t).intValue()).into(awayLogo);
            }
            else {
                BaseApplication.picassoInstance.cancelRequest(awayLogo);
                awayLogo.setImageDrawable(null);
            }

            if (match.channel != null) {
                // The broadcaster logo is scaled to the same dimension resource for width and
                // height.
                BaseApplication.picassoInstance.load(match.channel.channelLogo).resizeDimen(R.dimen.current_broadcaster_logo_size, R.dimen.current_broadcaster_logo_size).into((ImageView) view.findViewById(R.id.broadcaster_logo_field));
            }
            else {
                BaseApplication.picassoInstance.cancelRequest((ImageView) view.findViewById(R.id.broadcaster_logo_field));
                ((ImageView) view.findViewById(R.id.broadcaster_logo_field)).setImageDrawable(null);
            }

            // A match counts as live when it has a channel, its start lies before now and its end
            // lies after now, with both times parsed with dateTimeFormat.
            if (match.channel != null && dateTimeFormat.parseDateTime(match.getStartTime()).isBeforeNow()
                    && dateTimeFormat.parseDateTime(match.getEndTime()).isAfterNow()) {
                view.findViewById(R.id.pulsating_live_icon).setAlpha(1.0f);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a live match posts a PlayChannelCarusel event with its channel
                        // to the application event bus.
                        BaseApplication.eventBus.post(new PlayChannelCarusel(match.channel, null, false));
                    }
                });
            }
            else {
                view.findViewById(R.id.pulsating_live_icon).setAlpha(0.0f);
                // Removing the listener stops a recycled row from keeping the click action of a
                // live match shown in it before.
                view.setOnClickListener(null);
            }
            return view;
        }

    }

    @Override
    public int getItemViewType(int position) {
        int pos = position;

        // Same walk as getItem: returns 0 when the position falls on a group's first row and 1
        // otherwise.
        for (int size: groupSizes) {
            if (pos < size) {
                return pos == 0 ? 0 : 1;
            }

            pos -= size;
        }

        return pos == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Matches must be ordered so that those sharing a date are adjacent; a date that appears again
     * after another date starts a second group with its own header.
     */
    public void setMatches(List<WorldCupMatch> matches) {
        this.matches = matches;

        groupSizes = new ArrayList<>();
        dateKeys = new ArrayList<>();
        weekdays = new ArrayList<>();
        String lastDate = "firstbutnotlast";
        int counter = 2;    // a new date starts with its header row plus its first match

        for (WorldCupMatch match: this.matches) {
            // Another match on the current date adds one row to the open group.
            if (lastDate.contentEquals(match.date.t)) {
                counter++;
            }
            else {
                // A new date closes the open group by storing its key and row count; the first
                // pass stores only the placeholder, which is removed below. weekdays receives the
                // new date's weekday, so it needs no trimming.
                dateKeys.add(lastDate);
                lastDate = match.date.t;
                groupSizes.add(counter);
                weekdays.add(match.weekday.t);
                counter = 2;
            }
        }

        // add last calculated entry
        dateKeys.add(lastDate);
        groupSizes.add(counter);

        // drop the placeholder entry added before the first date
        dateKeys.remove(0);
        // For dates [A, A, B] the lists end as keys [A, B] and sizes [3, 2]; an empty list leaves
        // all three lists empty, so getCount returns 0.
        groupSizes.remove(0);
    }

}
