/*
 * Shows the details of one film and starts its playback in a chosen quality. Films come from the
 * base class, which calls filmsDownloaded when the list is ready. On tablets this fragment also
 * embeds NetzkinoListFragment and first shows the first film, while on phones it shows the film
 * passed earlier through setFilm. Later selections arrive as AvoFilmClickedEvent on the event bus,
 * to which the fragment is registered between onAttach and onDetach. Tapping the thumbnail opens a
 * quality chooser, then a location check, then the shared AvoPlayer is configured, and finally
 * AvoPlayActivity starts. A source listener on the player rewrites the stream URL according to the
 * chosen quality.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.AvoPlayActivity;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.DeviceController;
import de.ixvoza.mobiletv.event.AvoFilmClickedEvent;
import de.ixvoza.mobiletv.event.AvoFilmsEvent;
import de.ixvoza.mobiletv.model.AvoFilm;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DialogUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import net.norvezo.avo.avoandroid.R;
import net.norvezo.avo.avoandroid.main.AvoConfig;
import net.norvezo.avo.avoandroid.main.AvoContext;
import net.norvezo.avo.avoandroid.main.AvoPlayer;
import net.norvezo.avo.avoandroid.main.AvoSourceListener;

public class NetzkinoFragment extends BaseNetzkinoFragment implements View.OnClickListener {

    /**
     * The film on display. setFilm can set it before the download, and loadFilm sets it to each
     * film it shows. The click, the playback and the URL rewriting all read it.
     */
    private AvoFilm current;

    private TextView tvTitle;
    private TextView tvLead;
    private TextView tvDescription;
    private TextView tvDetails;
    private ImageView thumbnail;
    private RatingBar imdb;
    private AvoPlayer avoPlayer;
    /**
     * Keeps the list fragment from being added a second time when this same instance creates its
     * view again.
     */
    private boolean listAdded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netzkino_fragment, container, false);
        // content, loading and error are inherited fields, and they are assigned here from this
        // layout.
        content = v.findViewById(R.id.content);
        loading = v.findViewById(R.id.loading);
        error = v.findViewById(R.id.error);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvDescription = (TextView) v.findViewById(R.id.description);
        tvDetails = (TextView) v.findViewById(R.id.details);
        tvLead = (TextView) v.findViewById(R.id.lead);
        thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

        thumbnail.setOnClickListener(this);
        imdb = (RatingBar) v.findViewById(R.id.imdb);
        // The rating bar is disabled so the user cannot change the shown value.
        imdb.setEnabled(false);

        // The player is the single instance held by the application context, so the configuration
        // and listener set later affect every user of that player.
        avoPlayer = ((AvoContext) getActivity().getApplicationContext()).getAvoPlayer();

        // On tablets the list fragment is placed into the netzkino_list container of this layout.
        if (DimensionUtils.isTablet()) {
            if (!listAdded) {
                getFragmentManager().beginTransaction().
                        replace(R.id.netzkino_list, NetzkinoListFragment.instantiate(getActivity(), NetzkinoListFragment.class.getName()), NetzkinoListFragment.class.getName()).commit();
                listAdded = true;
            }
        }
        ((MainActivity) getActivity()).getActionBarManager().setNetzkinoMode(true);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach and unregistered in onDetach, so film clicks reach this fragment
        // only while it is attached.
        BaseApplication.eventBus.register(this);
    }

    @Override
    protected void filmsDownloaded() {
        setUiState(UiState.SUCCESS);
        // On phones a film is shown only if setFilm was called beforehand, and otherwise the
        // detail views stay empty.
        if (DimensionUtils.isTablet()) {
            // On tablets the first film is shown; an empty list shows none.
            loadFilm(films.isEmpty() ? null : films.get(0));
        } else {
            if (current != null) {
                loadFilm(current);
            }
        }
        // The downloaded list is posted on the bus so that list subscribers can show the same
        // films.
        BaseApplication.eventBus.post(new AvoFilmsEvent(films));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!DimensionUtils.isTablet()) {
            // On phones the user agent is set to "netzkino" while this view exists, and
            // onDestroyView clears it again.
            BaseApplication.userAgent = "netzkino";
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!DimensionUtils.isTablet()) {
            BaseApplication.userAgent = null;
        }
        ((MainActivity) getActivity()).getActionBarManager().setNetzkinoMode(false);
    }

    @Subscribe
    public void onAvoFilmClickedEvent(AvoFilmClickedEvent event) {
        // Every clicked film replaces the current one. A null film in the event is ignored by
        // loadFilm.
        loadFilm(event.avoFilm);
    }

    public void setFilm(AvoFilm film) {
        current = film;
    }

    /**
     * Fills the views with the current Film
     */
    private void loadFilm(AvoFilm film) {
        // A null film leaves all the views and the current film unchanged.
        if (film != null) {
            current = film;
            tvTitle.setText(film.title);
            tvLead.setText(Html.fromHtml(film.getLead()));
            tvDescription.setText(Html.fromHtml(film.getMore()));
            if (film.custom_fields != null) {
                StringBuilder sb = new StringBuilder();
                if (film.custom_fields.FSK!= null) {
                    // Only the first entry of each field is used. If FSK is missing, the details
                    // text starts with a line break.
                    sb.append("FSK: " + film.custom_fields.FSK.get(0));
                }
                if (film.custom_fields.Jahr!= null) {
                    sb.append("\nJahr: " + film.custom_fields.Jahr.get(0));
                }

                tvDetails.setText(sb);
                if (film.custom_fields.IMDb_Bewertung != null) {
                    // The comma decimal mark is turned into a point, then the value is halved. For
                    // example, "7,4" becomes 7.4 and shows as 3.7 stars.
                    imdb.setRating(Float.parseFloat(film.custom_fields.IMDb_Bewertung.get(0).replace(",", ".")) / 2);
                }
            }
            int width = thumbnail.getMeasuredWidth();
            // The height is scaled to the 2048:1184 ratio, so a measured width of 1024 gives 1184
            // × 1024 / 2048 = 592. Before layout the width is 0 and the height is left as it is.
            if (width > 0) {
                int realWidth = 2048;
                int realHeight = 1184;
                int height = realHeight * width / realWidth;
                thumbnail.getLayoutParams().height = height;
            }

            if (film.custom_fields != null) {
                // The first featured image is loaded with Picasso at 1024×592, which matches the
                // ratio above, and a placeholder is shown until it arrives.
                BaseApplication.picassoInstance.
                        load(film.custom_fields.featured_img_all.get(0))
                        .resize(1024, 592)
                        .placeholder(R.drawable.thumbnail_placeholder)
                        .into(thumbnail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The chooser opens only when the film has custom fields, because the stream slug and the
        // quality rule are read from them.
        if (current != null && current.custom_fields != null) {
           makeQualityChooser();
        }
    }

    private void makeQualityChooser() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("In welcher Qualit\u00e4t m\u00f6chten Sie den Film anschauen?")
                .setItems(R.array.quality_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        Quality quality = Quality.LOW;

                        // The index follows the order of items in quality_array. Any index outside
                        // 0 to 2 keeps the LOW default.
                        switch (which) {
                            case 0:
                                quality = Quality.HD;
                                break;
                            case 1:
                                quality = Quality.SD;
                                break;
                            case 2:
                                quality = Quality.LOW;
                                break;
                        }
                        startPlayBack(quality);
                    }
                });
        AlertDialog d = dialog.create();
        d.show();
    }

    private void startPlayBack(final Quality quality) {
        // Playback starts only when the location check completes. On an error the user sees a
        // dialog and the player is left untouched.
        DeviceController.checkLocationAllowed(new AbstractObserver<Boolean>() {
            @Override
            public void onCompleted() {
                AvoConfig config = new AvoConfig();
                // The first Streaming entry becomes the slug. The config and the source listener
                // are both set before the overlay is closed and AvoPlayActivity is started.
                config.movieSlug = current.custom_fields.Streaming.get(0);
                avoPlayer.mConfig = config;
                setUpSourceCallback(quality);
                ((MainActivity) getActivity()).closeOverlayFragment();

                Intent intent = new Intent(getActivity(), AvoPlayActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtils.showErrorDialog(getFragmentManager(), getString(R.string.media_streaming_problem),
                        getString(R.string.error_netzkino_not_allowed), null);
            }
        });
    }

    private void setUpSourceCallback(final Quality quality) {
        // The listener keeps the chosen quality and rewrites the main source URL when the player
        // asks for it.
        avoPlayer.setSourceListener(new AvoSourceListener() {
            @Override
            public String editMainSource(final String movieUrl) {
                    return getUrl(movieUrl, quality);
                }
        });
    }

    private String getUrl(String url, Quality quality) {
        // Every ".mp4" in the URL is replaced with a bitrate suffix. For HD the suffix depends on
        // the film: a film whose first Adaptives_Streaming entry is "HD" turns "film.mp4" into
        // "film_1700000.mp4", and any other film gets "film_2000000.mp4". SD and LOW use one
        // suffix either way.
        switch (quality) {
            case HD:
                 url = convertString(url, "_1700000.mp4", "_2000000.mp4");
                break;
            case SD:
                url = convertString(url, "_1000000.mp4",  "_1000000.mp4");
                break;
            case LOW:
                url = convertString(url, "_600000.mp4", "_600000.mp4");
                break;
        }
        Log.d("testi", url);
        return url;
    }

    private String convertString(String url, String hdSuffix, String sdSuffix) {
        // The rule reads the current film, not the film the URL came from, so current must still
        // be the film being played.
        return current.custom_fields.Adaptives_Streaming.get(0).equals("HD") ? url.replace(".mp4", hdSuffix) : url.replace(".mp4", sdSuffix);
    }

    public enum Quality {
        HD, SD, LOW;
    }
}
