/*
 * Runs the app's side navigation drawer: it wires a fixed set of menu items plus recommendation
 * items that arrive later, and it turns each tap into a fragment transaction on main_container or
 * now_tv_container. After the transaction it updates the selection state, the action bar and the
 * drawer. Event-bus handlers reuse the same click listener by passing it children picked by index
 * or by tag, and they leave hand-over state (carousel channel, future show, transition view,
 * previous title, full-screen flag) in fields that the matching menu branch reads and then clears.
 * drawerLayout and actionBarManager are assigned only in the runnable that onCreateView posts, and
 * only when the starting intent has extras, so that runnable must run before the first tap. The
 * fragment registers with the bus on attach and unregisters on destroy and again on detach.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.ActionBarManager;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.api.DeezerPlayerManager;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.event.AuthEvent;
import de.ixvoza.mobiletv.event.AvoFilmClickedEvent;
import de.ixvoza.mobiletv.event.FanNavigation;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.NavigateToMatchDetailsCommand;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.RecommendationsCreated;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ShowFutureShowEvent;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.HomePhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.InfoPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.LivePhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.MatchDetailsMetaboxPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.PushData;
import de.ixvoza.mobiletv.skybungesliga.SkyBundesligaPageController;
import de.ixvoza.mobiletv.util.BundleUtils;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.URLUtils;
import de.ixvoza.mobiletv.widget.PicassoTextView;

import java.util.List;

import netm.de.teaserview.model.Recommendation;

public final class NavigationDrawerFragment extends Fragment {

	/**
	 * Index in {@link NavigationDrawerFragment#menuContainer} which is opened
	 * on start for a reminder event
	 */
	public static final int defaultMenuIndex = DimensionUtils.isTablet() ? 9 : 10;
	/**
	 * The value -1 means no match is chosen. navigateTo sets it from command.itemIndex, the two
	 * live branches pass it on as "SelectedMatchId", and every completed selection resets it to
	 * -1.
	 */
	protected int selectedMatchId = -1;;
	/**
	 * Set by fromCarusel and read by the now and zapping branches, which both clear it after use
	 * so a later plain tap does not replay the channel.
	 */
	private Channel carouselChannel;

	/**
	 * Copied from event.fullScreen. On phones, true adds the EPG over the current screen under
	 * Tags.CAROUSEL, and false replaces the main content.
	 */
	private boolean replaceCarouselFragment;
	/**
	 * Copied from event.source and passed as "epg.prevtitle" only on the phone carousel path, then
	 * cleared.
	 */
	private String previousTitle;

	/**
	 * Set by showFutureEvent. The now branch passes it to the EPG screen and clears it.
	 */
	private Channel.Show futureShow;

	/**
	 * Shared-element source for the future-show transition on API 21 and later. It is cleared
	 * after one use and by fromCarusel.
	 */
	private View transitionView;

	/**
	 * Assigned in the runnable posted from onCreateView, not in onCreateView itself.
	 */
	protected DrawerLayout drawerLayout;
	protected ActionBarManager actionBarManager;
	/**
	 * Handlers address its children by position (3 and 4 in the event handlers, and 10 or 11 for
	 * recommendations), so changing the drawer layout shifts those targets.
	 */
	protected LinearLayout menuContainer;

	/**
	 * Non-null means items from an earlier RecommendationsCreated are in menuContainer and must be
	 * removed before new ones are added.
	 */
	private List<Recommendation> recommendations;

	/**
	 * Attached to each recommendation item, and each item carries its Recommendation under
	 * R.id.recommendation_tag_key.
	 */
	public final View.OnClickListener recommendationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// if current menu is already selected
			if (v.isSelected()) {
				// A tap on the item that is already shown only closes the drawer and leaves the
				// screen as it is.
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				// The player is stopped and the back stack is popped up to and including the entry
				// named DEEZER_ROOT_FRAGMENT. That entry is pushed by onFanNavigation, so its
				// player screen does not stay beneath the new screen.
				DeezerPlayerManager.withListener(null).stop();
				getFragmentManager().popBackStack("DEEZER_ROOT_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                final Recommendation recommendation = (Recommendation)v.getTag(R.id.recommendation_tag_key);
                // Browser items leave the selection alone because openBrowser starts another
                // activity and the current screen stays as it is.
                if (recommendation.type != Recommendation.Type.BROWSER){
                    menuContainer.dispatchSetSelected(false);
                    v.setSelected(true);
                }
				if (recommendation.type == Recommendation.Type.WEBVIEW) {
					openWebView(recommendation);
				} else if (recommendation.type == Recommendation.Type.BROWSER) {
					openBrowser(recommendation);
				} else if (recommendation.type == Recommendation.Type.FAN_SPECIAL) {
					// Fan specials open WorldCupFragment with the intent extras as arguments, in
					// place of the main content.
					getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance,
								WorldCupFragment.class.getName(), getActivity().getIntent().getExtras()),
								Tags.MAIN_CONTENT)
						.commit();
				} else {
					// Any other type (in-app navigation) is resolved by link location through
					// onFanNavigation, which may call back into this listener for web and browser
					// items.
					onFanNavigation(new FanNavigation(recommendation));
				}
				drawerLayout.closeDrawer(Gravity.LEFT);
				// syncActionBar reads the selected child. After a browser tap that is still the
				// earlier item, so the action bar keeps its setup.
				syncActionBar();
			}
		}
    };

    /**
     * Opens the screen of the clicked menu item and closes the drawer.
     */
    protected final View.OnClickListener menuClickListener = new View.OnClickListener() {
        // Branches key on the clicked view's id. A view passed in by an event handler whose id
        // matches no branch opens nothing, but it is still selected by the block at the end.
        @Override
        public void onClick(View v) {


            // Fragments under Tags.WEBVIEW and Tags.CAROUSEL are dropped on every menu click, and
            // the zapping screen under Tags.NOW_TV on every other item's click, so they never stay
            // above the newly chosen screen.
            Fragment webviewFragment = getFragmentManager().findFragmentByTag(Tags.WEBVIEW);
            if (webviewFragment != null) {
                getFragmentManager().beginTransaction().remove(webviewFragment).commit();
            }

            Fragment webviewFragmentCarusel = getFragmentManager().findFragmentByTag(Tags.CAROUSEL);
            if (webviewFragmentCarusel != null) {
                getFragmentManager().beginTransaction().remove(webviewFragmentCarusel).commit();
            }

            Fragment zappingFragment = getFragmentManager().findFragmentByTag(Tags.NOW_TV);
            if (zappingFragment != null && v.getId() != R.id.main_menu_zapping_id) {
                getFragmentManager().beginTransaction().remove(zappingFragment).commit();
            }

            // A repeated tap on the selected item while the drawer is open only closes the drawer
            // and loads no screen.
            if (v.isSelected() && (drawerLayout.isDrawerOpen(Gravity.LEFT))){
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                // The orientation is set again on every item: tablets always get landscape, and
                // phones get the sensor only when BaseApplication.allowRotation is set and
                // otherwise portrait. The phone carousel branch below overrides this to the
                // sensor.
                int id = v.getId();
                if (DimensionUtils.isTablet()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(BaseApplication.allowRotation ?
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR :
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (id == R.id.main_menu_home_id) {
                    Bundle arguments = getActivity().getIntent().getExtras();
                    // Storing 0 makes the home screen start at its first page whenever it is
                    // opened from the menu.
                    PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, 0);
                    Fragment f = (DimensionUtils.isTablet()) ?
                            Fragment.instantiate(BaseApplication.instance,
                                    HomeFragment.class.getName(),
                                    arguments) :
                            Fragment.instantiate(BaseApplication.instance,
                                    HomePhoneFragment.class.getName(),
                                    arguments);

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    f,
                                    Tags.MAIN_CONTENT)
                            .commit();
                } else if (id == R.id.main_menu_now_id) {
                    // The starting intent's extras are the arguments, and the carousel or
                    // future-show data is added to them under its key.
                    Bundle arguments = getActivity().getIntent().getExtras();
                    Fragment f;
                    // Both flags are taken before the fields are cleared below, so the branch
                    // choice still sees what the event handler left.
                    boolean fromCarouselFullScreen = carouselChannel != null;
                    boolean fromFutureShow = futureShow != null;

                    if (carouselChannel != null) {
                        arguments.putSerializable("[@", carouselChannel);
                        carouselChannel = null;
                    }
                    if (futureShow != null) {
                        arguments.putSerializable("future.show", futureShow);
                        futureShow = null;
                    }
                    // on tablets use large sized landscape layout
                    if (DimensionUtils.isTablet()) {
                        f = Fragment.instantiate(BaseApplication.instance,
                                EpgFragment.class.getName(),
                                arguments);

                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container,
                                        f,
                                        Tags.MAIN_CONTENT)
                                .commit();
                    } else if (fromCarouselFullScreen) {
                        if (previousTitle != null) {
                            arguments.putString("epg.prevtitle", previousTitle);
                            previousTitle = null;
                        }
                        // allow rotation for the epg phone carousel
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        f = Fragment.instantiate(BaseApplication.instance,
                                EpgPhoneFragment.class.getName(),
                                arguments);
                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();

                        // A full-screen carousel is stacked over the current screen under
                        // Tags.CAROUSEL, which the next menu click removes; otherwise the EPG
                        // becomes the main content.
                        if (replaceCarouselFragment) {
                            transaction.add(R.id.main_container, f, Tags.CAROUSEL);
                        } else {
                            transaction.replace(R.id.main_container, f, Tags.MAIN_CONTENT);
                        }

                        transaction.commit();
                    } else if (fromFutureShow) {
                        f = Fragment.instantiate(BaseApplication.instance,
                                EpgPhoneFragment.class.getName(),
                                arguments);
                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction()
                                .add(R.id.main_container,
                                        f,
                                        Tags.CAROUSEL);
                        // Transition APIs exist only from Lollipop on. The same string resource
                        // names the view and the shared element, and the move transition only
                        // applies when showFutureEvent supplied a view.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            f.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                            if (transitionView != null) {
                                transitionView.setTransitionName(getString(R.string.animation_epg_show_name));
                                f.setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.move));
                                transaction.addSharedElement(transitionView, getString(R.string.animation_epg_show_name));
                                transitionView = null;
                            }
                        }
                        transaction.commit();
                    } else {
                        // With no carousel channel and no future show, the phone gets the plain
                        // program listing as the main content.
                        f = Fragment.instantiate(BaseApplication.instance,
                                TVProgramFragment.class.getName(),
                                arguments);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container,
                                        f,
                                        Tags.MAIN_CONTENT)
                                .commit();
                    }
                } else if (id == R.id.main_menu_zapping_id) {
                    // The carousel channel travels under "playchannel.carusel" so a newly created
                    // zapping screen can start on it.
                    Bundle arguments = getActivity().getIntent().getExtras();
                    if (carouselChannel != null) {
                        arguments.putSerializable("playchannel.carusel", carouselChannel);
                    }
                    String name;
                    // Tablets use NowTVFragment and phones EpgPhoneFragment, both kept in
                    // now_tv_container under Tags.NOW_TV and not in the main container.
                    if (DimensionUtils.isTablet()) {
                        name = NowTVFragment.class.getName();
                    } else {
                        name = EpgPhoneFragment.class.getName();
                    }
                    Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(Tags.NOW_TV);
                    // An existing zapping screen of the same class is reused: it plays the
                    // carousel channel, or otherwise the channel of a ReminderEvent in the intent.
                    // With neither, it is replaced by a fresh instance.
                    if (f != null && f.getClass().getName().equals(name)) {
                        // reuse the fragment which is already shown
                        if (carouselChannel != null) {
                            if (DimensionUtils.isTablet()) {
                                ((NowTVFragment) f).playChannelDelayed(carouselChannel);
                            } else {
                                ((EpgPhoneFragment) f).selectChannel(carouselChannel);
                            }
                        } else if (getActivity().getIntent().hasExtra(ReminderEvent.class.getName())
                                && getActivity().getIntent().getParcelableExtra(ReminderEvent.class.getName()) != null) {
                            if (DimensionUtils.isTablet()) {
                                ((NowTVFragment) f).playChannelById(((ReminderEvent) getActivity().getIntent()
                                        .getParcelableExtra(ReminderEvent.class.getName())).channelId);
                            } else {
                                ((EpgPhoneFragment) f).playChannelById(((ReminderEvent) getActivity().getIntent()
                                        .getParcelableExtra(ReminderEvent.class.getName())).channelId);
                            }
                        } else {
                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.now_tv_enter, R.anim.now_tv_exit, R.anim.now_tv_exit, R.anim.now_tv_exit)
                                    .replace(R.id.now_tv_container,
                                            Fragment.instantiate(BaseApplication.instance, name, arguments),
                                            Tags.NOW_TV)
                                    .commit();
                        }
                    } else if (f == null || !f.getClass().equals(name)) {
                        // A new zapping screen slides in with the now_tv_enter animation, and
                        // now_tv_exit is used for the exit, pop-enter and pop-exit slots.
                        getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.now_tv_enter, R.anim.now_tv_exit, R.anim.now_tv_exit, R.anim.now_tv_exit)
                                .replace(R.id.now_tv_container,
                                        Fragment.instantiate(BaseApplication.instance, name, arguments),
                                        Tags.NOW_TV)
                                .commit();
                    }
                    // Cleared in every zapping case so the channel plays only once.
                    carouselChannel = null;
                } else if (id == R.id.main_menu_bundesliga_live1) {
                    // The chosen league goes to the default shared preferences, and commit writes
                    // it synchronously, so it is stored before the live screen transaction below.
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit();
                    editor.putInt(Constants.currentLeagueKey, 1);
                    editor.commit();

                    Bundle arguments = getActivity().getIntent().getExtras();
                    // Unless navigateTo set a match just before this click, this passes -1.
                    arguments.putInt("SelectedMatchId", selectedMatchId);

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance,
                                            DimensionUtils.isTablet() ? TabletLiveFragment.class.getName() :
                                                    LivePhoneFragment.class.getName(),
                                            arguments),
                                    Tags.MAIN_CONTENT)
                            .commit();

                } else if (id == R.id.main_menu_bundesliga_live2) {
                    // The same flow with league 2. onCreateView attaches the listener to this item
                    // only on phones.
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit();
                    editor.putInt(Constants.currentLeagueKey, 2);
                    editor.commit();

                    Bundle arguments = getActivity().getIntent().getExtras();
                    arguments.putInt("SelectedMatchId", selectedMatchId);

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance,
                                            DimensionUtils.isTablet() ? TabletLiveFragment.class.getName() :
                                                    LivePhoneFragment.class.getName(), arguments),
                                    Tags.MAIN_CONTENT).commit();

                } else if (id == R.id.main_menu_top_titles_id) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance,
                                            MatchDayContentFragment.class.getName()),
                                    Tags.MAIN_CONTENT)
                            .commit();
                } else if (id == R.id.main_menu_odds_notifications_id) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance,
                                            LiveStandingsFragment.class.getName()),
                                    Tags.MAIN_CONTENT)
                            .commit();
                } else if (id == R.id.main_menu_sky_bundesliga_general) {
                    // If initialization was skipped, the stack trace is printed and no screen
                    // changes, but the selection block below still runs.
                    try {
						SkyBundesligaPageController.showSkyBundesligaFragment();
					} catch (SkyBundesligaPageController.SkippedInitializationException e) {
						e.printStackTrace();
					}
                } else if (id == R.id.main_menu_reminder_id) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance,
                                            ReminderFragment.class.getName()),
                                    Tags.MAIN_CONTENT)
                            .commit();
                } else if (id == R.id.main_menu_info_id) {

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance,
                                            DimensionUtils.isTablet() ? InfoFragment.class.getName() : InfoPhoneFragment.class.getName()),
                                    Tags.MAIN_CONTENT)
                            .commit();
                } else if (id == R.id.main_menu_my_purchases) {
                    // A second tap while the purchases web page is the main content (the action
                    // bar title is my_purchases and the fragment is a WebViewFragment) opens
                    // MyPurchases directly. Any other tap goes through
                    // UserController.ensureAuthenticated.
                    Fragment f = getFragmentManager().findFragmentByTag(Tags.MAIN_CONTENT);

                    if (actionBarManager.getTitle().equals(getString(R.string.my_purchases)) && (f != null) && (f instanceof WebViewFragment)) {
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container,
                                        Fragment.instantiate(BaseApplication.instance,
                                                MyPurchases.class.getName()),
                                        Tags.MAIN_CONTENT)
                                .commit();
                    } else {
                        UserController.ensureAuthenticated(getActivity());
                    }
                } else if (id == R.id.main_menu_settings) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    Fragment.instantiate(BaseApplication.instance, SettingsFragment.class.getName()),
                                    Tags.MAIN_CONTENT)
                            .commit();
                }
                // Only a my_purchases tap by a logged-out user skips this block, so the drawer
                // stays open and nothing is selected until onAuthEvent takes over. For example, a
                // logged-out tap calls ensureAuthenticated, then MSISDN_IDENTIFIED arrives with
                // the drawer still open, and onAuthEvent selects the item and opens MyPurchases.
                if (id != R.id.main_menu_my_purchases || UserController.isLoggedIn()) {
                    // Zapping keeps the main item highlighted because its screen overlays the main
                    // content. It locks the drawer (mode 1) instead of clearing the selection.
                    if (id != R.id.main_menu_zapping_id) {
                        menuContainer.dispatchSetSelected(false);
                    } else {
                        ((MainActivity) getActivity()).getActionBarManager().setDrawerLockMode(1);
                    }
                    v.setSelected(true);
                    syncActionBar();
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    selectedMatchId = -1;
                }
            }
        }
    };

    @Subscribe
    public void onAuthEvent(AuthEvent event) {
        // Completes a pending my_purchases tap. It only runs for MSISDN_IDENTIFIED while the
        // drawer is open.
        if ((event != null) && (event == AuthEvent.MSISDN_IDENTIFIED) &&
                (drawerLayout != null) && (drawerLayout.isDrawerOpen(Gravity.LEFT))) {
			// The item is found by its label text and not by its id, so it depends on the
			// my_purchases string matching the item text exactly.
			final int childCount = menuContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				TextView view = ((TextView) menuContainer.getChildAt(i));
				if (view.getText().toString().equals(getString(R.string.my_purchases))) {
					menuContainer.dispatchSetSelected(false);
					view.setSelected(true);
					break;
				}
			}
			// Selection is set before syncActionBar so the action bar is set up for the purchases
			// item.
			syncActionBar();
			drawerLayout.closeDrawer(Gravity.LEFT);
			selectedMatchId = -1;
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.main_container,
							Fragment.instantiate(BaseApplication.instance,
									MyPurchases.class.getName()),
							Tags.MAIN_CONTENT)
					.commit();
		}
    }

    @Subscribe
    public void navigateTo(NavigateCommand command) {
        selectedMatchId = command.itemIndex;
        menuClickListener.onClick(menuContainer.getChildAt(command.pageIndex));
    }

    @Subscribe
    public void navigateToMatchDetails(NavigateToMatchDetailsCommand command) {
        actionBarManager.setBackMode(true);
        Bundle data = BundleUtils.toBundle(command.matchData);
        data.putBoolean("MatchDayView", true);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.main_container,
                        Fragment.instantiate(BaseApplication.instance,
                                MatchDetailsMetaboxPhoneFragment.class.getName(),
                                data),
                        Tags.MATCH_DETAILS)
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void fromCarusel(PlayChannelCarusel event) {
        carouselChannel = event.channel;
        futureShow = null;
        transitionView = null;
        replaceCarouselFragment = event.fullScreen;
        previousTitle = event.source;
        menuClickListener.onClick(menuContainer.getChildAt(3));
    }

    @Subscribe
    public void showFutureEvent(ShowFutureShowEvent event) {
        carouselChannel = null;
        futureShow = event.show;
        transitionView = event.view;
        menuClickListener.onClick(menuContainer.getChildAt(4));
    }

    @Subscribe
    public void onRecommendationsCreated(RecommendationsCreated created) {

        if (recommendations != null) {
            // remove previously added recommendation items
            for (int i = menuContainer.getChildCount() - 1; i >= 0; i--) {
                View view = menuContainer.getChildAt(i);
                if (view.getTag(R.id.recommendation_tag_key) != null) {
                    menuContainer.removeView(view);
                }
            }
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        this.recommendations = created.recommendations;
        boolean tablet = DimensionUtils.isTablet();
		// The list is walked backwards and each item is inserted at the same fixed index, which
		// keeps the list order. For [A, B, C], C goes in at 10, then B at 10 pushes C to 11, then
		// A at 10 gives A, B, C. Entries with a null or empty iconUrl get no item.
		for (int i = recommendations.size()-1; i >= 0; i--) {
            if ((recommendations.get(i).iconUrl != null) && (!recommendations.get(i).iconUrl.isEmpty())) {
                PicassoTextView lbl = (PicassoTextView) inflater.inflate(R.layout.partial_reco_menu_item, menuContainer, false);
                // Picasso loads the icon asynchronously into the label, resized to the
                // icon_big_width dimension on both sides.
                BaseApplication.picassoInstance
                        .load(recommendations.get(i).iconUrl)
                        .resizeDimen(R.dimen.icon_big_width, R.dimen.icon_big_width)
                        .into(lbl);
                lbl.setText(recommendations.get(i).title);
                lbl.setTag(R.id.recommendation_tag_key, recommendations.get(i));
                lbl.setOnClickListener(recommendationClickListener);
                if (tablet) {
                    // The left padding grows by a quarter, and the drawable gap is then 0.6 of
                    // that new value. For example, a left padding of 16 becomes 20 with a gap of
                    // 12, and the int casts truncate fractions.
                    lbl.setPadding((int) (lbl.getPaddingLeft() * 1.25), lbl.getPaddingTop(),
                            lbl.getPaddingRight(), lbl.getPaddingBottom());
                    lbl.setCompoundDrawablePadding((int) (lbl.getPaddingLeft() * .6));
                } else {
                    // Phones widen the left and right padding by a quarter and keep the layout's
                    // drawable gap.
                    lbl.setPadding((int) (lbl.getPaddingLeft() * 1.25), lbl.getPaddingTop(),
                            (int) (lbl.getPaddingRight() * 1.25), lbl.getPaddingBottom());
                }
                // The position is worked out again here rather than taken from the tablet flag
                // above, and it gives the same result.
                menuContainer.addView(lbl, DimensionUtils.isTablet() ? 10 : 11);
            }
        }
    }

    @Subscribe
    public void onFanNavigation(FanNavigation fanNavigation) {
        // The promo link location is sent to the first live item, whatever the recommendation's
        // type.
        if ((fanNavigation.recommendation != null) && (fanNavigation.recommendation.linkLocation != null) &&
                (fanNavigation.recommendation.linkLocation.equals("sky_12m_promo"))){
            menuClickListener.onClick(menuContainer.findViewById(R.id.main_menu_bundesliga_live1));
            return;
        }


        // The condition below does not depend on i, so every child takes the same branch: either
        // fixed items are matched by their location tag, or recommendation items are matched by
        // their Recommendation.
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            if (((fanNavigation.recommendation.type == Recommendation.Type.IN_APP_NAV) ==
                    (!fanNavigation.recommendation.linkLocation.equals("netzkino"))) ==
                    (!fanNavigation.recommendation.linkLocation.equals("deezer")) ==
                    (!fanNavigation.recommendation.linkLocation.equals("euro16"))){

                // Fixed items carry the location strings set in onCreateView. The first child in
                // order whose tag equals the link location is clicked, so of the two items sharing
                // a tag the earlier one wins.
                String tag = (String) menuContainer.getChildAt(i).getTag(R.id.recommendation_webview_location);
                if ((tag != null) && tag.contentEquals(fanNavigation.recommendation.linkLocation)) {
                    menuClickListener.onClick(menuContainer.getChildAt(i));
                    return;
                }
            } else {
                // Recommendation items are matched on their link location through
                // FanNavigation.hasSameLinkLocation.
                Recommendation r = (Recommendation) menuContainer.getChildAt(i).getTag(R.id.recommendation_tag_key);
                if ((r != null) && fanNavigation.hasSameLinkLocation(new FanNavigation(r))) {
                    // Three link locations open dedicated screens here directly, selecting the
                    // matched item themselves instead of going through a click listener.
                    if (fanNavigation.recommendation.linkLocation.equals("netzkino")) {
                        menuContainer.dispatchSetSelected(false);
                        menuContainer.getChildAt(i).setSelected(true);

                        Bundle data = new Bundle();
                        data.putString("netzkino.logo", fanNavigation.recommendation.iconUrl);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container,
                                        Fragment.instantiate(BaseApplication.instance,
                                                DimensionUtils.isTablet() ? NetzkinoFragment.class.getName() :
                                                        NetzkinoListFragment.class.getName(), data),
                                        Tags.MAIN_CONTENT)
                                .commit();
                        return;
                    } else if (fanNavigation.recommendation.linkLocation.equals("deezer")) {
                        menuContainer.dispatchSetSelected(false);
                        menuContainer.getChildAt(i).setSelected(true);
                        actionBarManager.setupDeezerView();

                        ((MainActivity) getActivity()).handlePlayerBack();
                        // The screen is pushed under the back-stack name that
                        // recommendationClickListener pops inclusively before switching away.
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container,
                                        Fragment.instantiate(BaseApplication.instance,
                                                DeezerStartPageFragment.class.getName()),
                                        Tags.MAIN_CONTENT)
                                .addToBackStack("DEEZER_ROOT_FRAGMENT")
                                .commitAllowingStateLoss();
                        return;
                    } else if (fanNavigation.recommendation.linkLocation.equals("euro16")) {
                        menuContainer.dispatchSetSelected(false);
                        menuContainer.getChildAt(i).setSelected(true);
                        actionBarManager.hideControls();
                        ((MainActivity) getActivity()).handlePlayerBack();
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container,
                                        Fragment.instantiate(BaseApplication.instance,
                                                EMContentFragment.class.getName()),
                                        Tags.MAIN_CONTENT)
                                .commitAllowingStateLoss();
                        return;
                    } else if (fanNavigation.recommendation.type == Recommendation.Type.WEBVIEW ||
                            fanNavigation.recommendation.type == Recommendation.Type.BROWSER) {
                        // Web and browser items go through their own click listener, which also
                        // handles the selection state and the drawer.
                        recommendationClickListener.onClick(menuContainer.getChildAt(i));
                        return;
                    } else if (fanNavigation.recommendation.type == Recommendation.Type.FAN_SPECIAL) {
                        // The selection is cleared first so the listener sees an unselected view
                        // and opens the screen instead of only closing the drawer. There is no
                        // return, so the loop goes on over the remaining children.
                        menuContainer.dispatchSetSelected(false);
                        recommendationClickListener.onClick(menuContainer.getChildAt(i));
                    }
                }
            }
        }

        // Reached when no child matched and returned, for example for a link with no menu item.
        // Web and browser links are then opened directly, and other types do nothing here.
        if ((fanNavigation.recommendation != null) && fanNavigation.recommendation.type == Recommendation.Type.WEBVIEW) {
            openWebView(fanNavigation.recommendation);
        } else if ((fanNavigation.recommendation != null) && fanNavigation.recommendation.type == Recommendation.Type.BROWSER) {
            openBrowser(fanNavigation.recommendation);
        }
    }

    @Subscribe
    public void onAvoFilmClickedEvent(AvoFilmClickedEvent event) {
        if (!DimensionUtils.isTablet()) {
            actionBarManager.setBackMode(true);
            Bundle data = new Bundle();
            NetzkinoFragment netzkinoFragment = (NetzkinoFragment) Fragment.instantiate(BaseApplication.instance,
                    NetzkinoFragment.class.getName(),
                    data);
            netzkinoFragment.setFilm(event.avoFilm);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, netzkinoFragment, Tags.NETZKINO_FILM)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The drawer content is pushed down by the status bar height so it starts below the status
        // bar.
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rp.setMargins(0, Common.getStatusBarHeight(), 0, 0);
        View nav = v.findViewById(R.id.nav_container);
        nav.setLayoutParams(rp);
        menuContainer = (LinearLayout) v.findViewById(R.id.drawer_menu_container);

        ((TextView) v.findViewById(R.id.main_menu_home_header)).setTypeface(BaseApplication.robotoBoldTypeface);
        ((TextView) v.findViewById(R.id.main_menu_bundesliga)).setTypeface(BaseApplication.robotoBoldTypeface);
        ((TextView) v.findViewById(R.id.main_menu_sky_bundesliga)).setTypeface(BaseApplication.robotoBoldTypeface);
        ((TextView) v.findViewById(R.id.main_menu_myvodafone)).setTypeface(BaseApplication.robotoBoldTypeface);

        // The location tags set below are what onFanNavigation matches link locations against and
        // what openWebView passes on as backLocation. The home item has none, so it cannot be
        // reached by location.
        TextView itemView =  ((TextView) v.findViewById(R.id.main_menu_home_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_now_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "jetzt_im_tv");
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_zapping_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "jetzt_im_tv");
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_bundesliga_live1));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "bundesliga_live");
        itemView.setOnClickListener(menuClickListener);
        if (!DimensionUtils.isTablet()) {
            itemView = ((TextView) v.findViewById(R.id.main_menu_bundesliga_live2));
            itemView.setTypeface(BaseApplication.robotoRegularTypeface);
            itemView.setTag(R.id.recommendation_webview_location, "bundesliga_live_2");
            itemView.setOnClickListener(menuClickListener);
        }
        itemView = ((TextView) v.findViewById(R.id.main_menu_top_titles_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "spieltage");
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_odds_notifications_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "tabellen");
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_sky_bundesliga_general));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "sky_bundesliga_general");
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_reminder_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "erinnerungen");
        itemView.setOnClickListener(menuClickListener);
        itemView = ((TextView) v.findViewById(R.id.main_menu_info_id));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "info");
        itemView.setOnClickListener(menuClickListener);

        itemView = ((TextView) v.findViewById(R.id.main_menu_settings));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "einstellungen");
        itemView.setOnClickListener(menuClickListener);

        itemView = ((TextView) v.findViewById(R.id.main_menu_my_purchases));
        itemView.setTypeface(BaseApplication.robotoRegularTypeface);
        itemView.setTag(R.id.recommendation_webview_location, "meine_abos");
        itemView.setOnClickListener(menuClickListener);

        // select the start menu item once the view is attached
        v.post(new Runnable() {
            @Override
            public void run() {
                // Index 1 is the default start item. A reminder of type 0 switches to
                // defaultMenuIndex, and a start-stream push switches to 3. The push check comes
                // last and wins, so a start with both opens index 3.
                int position = 1;
                final Activity activity = getActivity();
                if (activity != null) {
                    Bundle args = activity.getIntent().getExtras();
                    if (args != null) {
                        ReminderEvent reminderEvent = args.getParcelable(ReminderEvent.class.getName());
                        PushData pushData = ((PushData) args.getSerializable(PushData.class.getName()));
						if (reminderEvent != null && reminderEvent.type == 0) {
                            position = defaultMenuIndex;
                        }
						if (pushData != null && pushData.appActionType != null && pushData.appActionType.equals(
								"start-stream")) {
                            position = 3;
                        }
						if (pushData != null && pushData.appActionType != null && pushData.appActionType.equals(
								"open-webview")) {
                            // MainActivity opens the pushed page over the start screen. The push
                            // extra is removed so that a later start with the same intent does
                            // not act on it again.
                            getActivity().getIntent().removeExtra(PushData.class.getName());
                        }
                        // These are the only assignments of drawerLayout and actionBarManager, and
                        // they happen only when the intent has extras.
                        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                        actionBarManager =
                                MainActivity.class.cast(activity).getActionBarManager();
                    }
                    // Unless the push check above sent it to 3, a start-stream push keeps its
                    // extra.
                    menuClickListener.onClick(menuContainer.getChildAt(position));
					syncActionBar();
                }
            }
        });
        return v;
    }


	@Override
	public void onDestroy() {
		super.onDestroy();
        // The bus is left first here; onDetach, which follows onDestroy in the fragment lifecycle,
        // unregisters a second time.
        BaseApplication.eventBus.unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Each attach registers this fragment, so its @Subscribe methods start receiving bus
        // events from now on.
        BaseApplication.eventBus.register(this);
	}

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After onDestroy this object is no longer registered, and the exception Otto raises
            // for that is swallowed here.
            BaseApplication.eventBus.unregister(this);
        } catch (Exception e){

        }
    }

    /**
     * This changes the highlight only: no screen is loaded and the action bar is not synced.
     */
    public void selectMenuItem(int itemIndex) {
        menuContainer.dispatchSetSelected(false);
        menuContainer.getChildAt(itemIndex).setSelected(true);
    }

	/**
	 * The first selected child sets up the action bar. Recommendation items with the "deezer" link
	 * location use the player view, and all other items use setup by view id. If no child is
	 * selected, the action bar is left as it is.
	 */
	public void syncActionBar() {
		int childCount = menuContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TextView child = ((TextView) menuContainer.getChildAt(i));
			if (child.isSelected()) {
                Recommendation recommendation = (Recommendation)child.getTag(R.id.recommendation_tag_key);
                if((recommendation != null) && (recommendation.linkLocation.equals("deezer"))){
                    actionBarManager.setupDeezerView();
                } else {
                    actionBarManager.setupForView(child.getId());
                }
                break;
            }
		}
	}

    /**
     * The web page's URL is the recommendation's linkLocation, and its image is the iconUrl.
     */
    public void openWebView(Recommendation recommendation) {
        Bundle args = getActivity().getIntent().getExtras();

        args.putString("openwebview.url", recommendation.linkLocation);
        if (recommendation.title != null && !recommendation.title.isEmpty()) {
            args.putString("openwebview.title", recommendation.title);
        } else {
            TextView selected = null;
            // Without a title, the last selected child in order lends its label as the title and
            // its location tag as the back location. It is then deselected, so the web page shows
            // with no item highlighted.
            for (int i = 0; i < menuContainer.getChildCount(); i++) {
                selected = menuContainer.getChildAt(i).isSelected() ? ((TextView) menuContainer.getChildAt(i)) : selected;
            }
            if (selected != null) {
                args.putString("openwebview.title", (String) selected.getText());
                args.putString("openwebview.backLocation", (String) selected.getTag(R.id.recommendation_webview_location));
                selected.setSelected(false);
            }
        }
        args.putString("openwebview.image", recommendation.iconUrl);

        // The web page replaces the main content under Tags.MAIN_CONTENT, so the next my_purchases
        // tap can detect it.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container,
                        Fragment.instantiate(BaseApplication.instance, WebViewFragment.class.getName(), args),
                        Tags.MAIN_CONTENT)
                .commit();
    }

	public void openBrowser(Recommendation recommendation) {
		Intent	browserIntent = new Intent(Intent.ACTION_VIEW);
		String str = Constants.appTitle;
		// The user-id parameter is joined with '&', so linkLocation is expected to carry a query
		// already. For example, "…?a=1" becomes "…?a=1&rma_user_id=" followed by the MD5 hex of
		// Constants.appTitle.
		browserIntent.setData(Uri.parse(recommendation.linkLocation + "&rma_user_id=" + URLUtils.md5Hex(str)));
		startActivity(browserIntent);
	}

}
