/*
 * Builds a vertical accordion of fixed sample entertainment categories, each an expandable
 * section. A section's header shows the category title, and its body lists entries with a title, a
 * description and a remotely loaded image. setup posts population so that it runs later from the
 * view's message queue. Population rebuilds all children through addCategories, which fills each
 * section through addEntertainments. A shared header listener hides the previously selected
 * section whenever a different header is clicked. The data comes from buildCategories and
 * buildEntertainments.
 */
package netm.de.teaserview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import netm.de.teaserview.R;
import netm.de.teaserview.model.Entertainment;
import netm.de.teaserview.model.EntertainmentCategory;

public class TeaserGroupList extends LinearLayout {

    /**
     * The section whose header was clicked last; null until the first click, and kept even after
     * that section closes again.
     */
    ExpandableLayout selectedLayout = null;

    public TeaserGroupList(Context context) {
        super(context);
        setup();
    }

    public TeaserGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public void setup() {
        this.setOrientation(LinearLayout.VERTICAL);

        // Deferring this makes population run after the constructor returns, instead of during
        // construction or inflation.
        post(new Runnable() {
            @Override
            public void run() {
                populate();
            }
        });
    }

    private void populate() {
        addCategories(buildCategories(), this);
    }

    private View.OnClickListener headerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the section that owns this header, set in addCategories.
            ExpandableLayout expandableLayout = (ExpandableLayout) v.getTag();

            // Only a different section is collapsed and has its arrow reset; clicking the selected
            // header again skips this and just toggles below.
            if (selectedLayout != null && !selectedLayout.equals(expandableLayout)) {
                selectedLayout.hide();
                ImageView imgCollapse = (ImageView) selectedLayout.findViewById(R.id.img_entertainment_collapse);
                imgCollapse.setImageResource(R.drawable.ic_expand_more);

            }
            selectedLayout = expandableLayout;

            // Show the arrow for the state the clicked layout is about to take
            ImageView imgCollapse = (ImageView) v.findViewById(R.id.img_entertainment_collapse);
            // Example: an open section gets the expand-more arrow, because the toggle below closes
            // it.
            imgCollapse.setImageResource(
                    expandableLayout.isOpened() ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);

            // Toggle layout
            if (expandableLayout.isOpened()) {
                expandableLayout.hide();
            } else {
                expandableLayout.show();
            }
        }
    };

    protected void addCategories(List<EntertainmentCategory> categories, ViewGroup container) {
        // Clearing first lets repeated calls replace the children rather than append to them; each
        // category adds two children, a section and a separator, so four categories yield eight.
        container.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Add all the categories
        for (EntertainmentCategory category : categories) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly below.
            ExpandableLayout expandableLayout = (ExpandableLayout) inflater.inflate(R.layout.item_entertainment_category, container, false);
            FrameLayout header = expandableLayout.getHeaderLayout();
            header.setOnClickListener(headerClickListener);
            header.setTag(expandableLayout);

            TextView txtEntertainmentHeader = (TextView) expandableLayout.findViewById(R.id.txt_entertainment_header);
            txtEntertainmentHeader.setText(category.getTitle());

            container.addView(expandableLayout);

            View view = new View(getContext());
            view.setBackgroundColor(Color.parseColor("#EFEFEF"));
            // The separator spans the full width, with its height taken from a dimension resource.
            container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.epg_show_separator_width)));

            // Add the entertainments of this category
            addEntertainments(category, (ViewGroup) expandableLayout.findViewById(R.id.entertainment_content));
        }
    }

    protected void addEntertainments(EntertainmentCategory category, ViewGroup dest) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Add all entertainments of the category
        for (int n = 0; n < category.getEntertainmentCount(); n++) {
            Entertainment entertainment = category.getEntertainment(n);

            // Inflated against dest for its layout params but not attached, because addView
            // attaches it after the fields are filled.
            View entertainmentView = inflater.inflate(R.layout.item_entertainment, dest, false);

            TextView txtEntertainmentTitle = (TextView) entertainmentView.findViewById(R.id.txt_entertainment_item_title);
            txtEntertainmentTitle.setText(entertainment.getTitle());

            TextView txtEntertainmentDescription = (TextView) entertainmentView.findViewById(R.id.txt_entertainment_item_description);
            txtEntertainmentDescription.setText(entertainment.getDescription());

            ImageView imgEntertainment = (ImageView) (entertainmentView.findViewById(R.id.img_entertainment));
            // Picasso loads the image asynchronously, so the row is added at once and the image
            // appears when loading finishes.
            Picasso.with(getContext()).load(entertainment.getImageUrl()).into(imgEntertainment);

            dest.addView(entertainmentView);
        }
    }

    /**
     * Fixed titles, one section per entry, in display order.
     */
    private static final String[] categoryNames = {
            "Video", "Musik", "Community", "News"
    };

    protected static List<EntertainmentCategory> buildCategories() {
        List<EntertainmentCategory> categories = new ArrayList<>();

        for (String cn : categoryNames) {
            // Each category gets its own freshly built entry list rather than a shared one.
            categories.add(new EntertainmentCategory(cn, buildEntertainments()));
        }
        return categories;
    }

    /**
     * Returns a new list of five identical sample entries on every call.
     */
    protected static List<Entertainment> buildEntertainments() {
        List<Entertainment> entertainments = new ArrayList<>();

        entertainments.add(new Entertainment("Netflix VOD, Flatrate", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ", "http://icons.iconarchive.com/icons/sample-artist/cold-fusion-hd/128/netflix-icon.png"));
        entertainments.add(new Entertainment("Netflix VOD, Flatrate", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ", "http://icons.iconarchive.com/icons/sample-artist/cold-fusion-hd/128/netflix-icon.png"));
        entertainments.add(new Entertainment("Netflix VOD, Flatrate", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ", "http://icons.iconarchive.com/icons/sample-artist/cold-fusion-hd/128/netflix-icon.png"));
        entertainments.add(new Entertainment("Netflix VOD, Flatrate", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ", "http://icons.iconarchive.com/icons/sample-artist/cold-fusion-hd/128/netflix-icon.png"));
        entertainments.add(new Entertainment("Netflix VOD, Flatrate", "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ", "http://icons.iconarchive.com/icons/sample-artist/cold-fusion-hd/128/netflix-icon.png"));
        return entertainments;
    }


}
