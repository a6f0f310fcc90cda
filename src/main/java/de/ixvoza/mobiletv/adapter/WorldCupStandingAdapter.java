/*
 * Shows World Cup group standings as a flat list in which every fifth row (positions 0, 5, 10, …)
 * is a group header and the four rows after it are that group's standings. setStandings stores the
 * standings and collects the group names in order. getCount, getItem and getItemViewType then work
 * out the row type and index arithmetically, which holds only when each group has exactly four
 * standings and the list is ordered by group. getView fills either a header or a ranking row and
 * loads the team logo from WorldCupTeams.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.WorldCupStanding;
import de.ixvoza.mobiletv.model.WorldCupTeams;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to render world cup standings with team data.
 */
public class WorldCupStandingAdapter extends android.widget.BaseAdapter {

    private List<WorldCupStanding> standings;
    private List<String> groupNames;

    protected LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);

    public WorldCupStandingAdapter() {
        // the instance is not kept, only its construction is needed
        new WorldCupTeams();
    }

    @Override
    public int getCount() {
        // One row per standing plus one header per group: 8 standings in 2 groups give 10 rows.
        return standings.size() + groupNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Headers take positions divisible by 5; any other row skips position/5 + 1 headers, so
        // position 7 maps to standing 7-1-1=5, the second team of the second group.
        return position % 5 == 0 ? "Gruppe " + groupNames.get(position / 5) : standings.get(position - position / 5 - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            View view = convertView;
            if(view == null) {
                view = inflater.inflate(R.layout.view_group_header, parent, false);
            }

            TextView header = (TextView) view.findViewById(R.id.title_field);
            header.setText((String)getItem(position));
            return view;
        }
        else {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.view_worldcup_ranking, parent, false);
            }

            final WorldCupStanding standingObject = (WorldCupStanding) getItem(position);

            TextView teamNameField = (TextView) view.findViewById(R.id.team_name_field);
            teamNameField.setText(standingObject.team.t);

            TextView gewField = (TextView) view.findViewById(R.id.gew_field);
            gewField.setText(standingObject.games.t);

            TextView siegField = (TextView) view.findViewById(R.id.sieg_field);
            siegField.setText(standingObject.wins.t);

            TextView unentField = (TextView) view.findViewById(R.id.unent_field);
            unentField.setText(standingObject.draws.t);

            TextView verlField = (TextView) view.findViewById(R.id.verl_field);
            verlField.setText(standingObject.losses.t);

            TextView pointsField = (TextView) view.findViewById(R.id.points_field);
            pointsField.setText(standingObject.points.t);

            ImageView teamLogoField = (ImageView) view.findViewById(R.id.team_logo_field);
            // The logo lookup unboxes the map value directly, so every standing's team key has to
            // be present in WorldCupTeams.logos.
            BaseApplication.picassoInstance.load(WorldCupTeams.logos.get(standingObject.teamkey.t).intValue()).into(teamLogoField);
            return view;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same modulo rule as getItem, so both agree on which rows are headers.
        return (position % 5) == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setStandings(List<WorldCupStanding> standings) {
        this.standings = standings;

        groupNames = new ArrayList<String>();
        for (WorldCupStanding s: this.standings) {
            // A name is added only when it differs from the previous one, so a group counts once
            // only if all its standings are adjacent.
            if (groupNames.size() == 0 || !groupNames.get(groupNames.size() - 1).equals(s.group.t)) {
                groupNames.add(s.group.t);
            }
        }
    }

}
