/*
 * Wraps the activity's custom action bar views. The constructor looks the views up once, sizes the
 * logo and header around the status bar height, wires click listeners and sets colours. After
 * that, per-screen calls switch titles, control visibility and drawer behaviour. Taps on the title
 * or navigation area either open the left drawer or go back, depending on drawerNavigationMode,
 * which setBackMode flips. drawerLayout and navigationDrawerFragment are only looked up in a
 * runnable posted from the constructor, so they stay null until it runs. Most tab, reminder and
 * action-button clicks post events on the shared Otto bus, and register lets onPlayerCommand lock
 * the drawer during fullscreen playback.
 */
package de.ixvoza.mobiletv.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.DeezerLoginManager;
import de.ixvoza.mobiletv.event.DeezerLoginEvent;
import de.ixvoza.mobiletv.event.FanNavigation;
import de.ixvoza.mobiletv.event.LeagueSwitchedEvent;
import de.ixvoza.mobiletv.event.MatchReminderChangeEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.fragment.FanSpecialFragment;
import de.ixvoza.mobiletv.fragment.NavigationDrawerFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.DaySelectorLayout;
import de.ixvoza.mobiletv.view.TypefaceButton;
import de.ixvoza.mobiletv.widget.PicassoTextView;

import netm.de.teaserview.model.Recommendation;

/**
 * Needs a FragmentActivity whose layout already holds the action bar views. Most lookups are used
 * without null checks; rightBar, daySelector and subtitleText are the ones the code treats as
 * possibly absent.
 */
public final class ActionBarManager {

    protected final FragmentActivity activity;
    /**
     * Found by the fragment tag "NavigationDrawer" in the posted runnable, so update does nothing
     * before that lookup or when no such fragment exists.
     */
    protected NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Null until the runnable posted from the constructor has run; setBackMode, setDrawerLockMode
     * and onPlayerCommand skip their drawer work while it is null.
     */
    protected DrawerLayout drawerLayout;
    protected RelativeLayout actionBarContainer;
    private ImageView logoImage;
    private RelativeLayout headerLayout;
    /**
     * primaryTab and secondaryTab are siblings in one parent, and fanTabClickListener keeps
     * exactly one of them selected.
     */
    protected TextView primaryTab;
    protected TextView secondaryTab;
    /**
     * League switcher tabs
     */
    protected TextView leftTab;
    protected TextView rightTab;
    protected TextView titleText;
    protected TextView subtitleText;
    /**
     * Both visibility setters hide this bar; only setEmMode shows it again.
     */
    private View extraBar;
    protected TypefaceButton actionButton;
    private View bottomBar;
    private PicassoTextView picassoTitleText;
    protected ImageView navigationIcon;
    /**
     * When true, title and navigation-area taps open the left drawer; when false, they call
     * onBackPressed. Only setBackMode changes it.
     */
    protected boolean drawerNavigationMode = true;
    private View rightBar;
    private DaySelectorLayout daySelector;

    private boolean registered = false;

    public ActionBarManager(FragmentActivity activity) {
        this.activity = activity;

        // The logo spans status bar plus action bar height, e.g. 24 + 56 = 80 px for those values,
        // while the header is actionBarHeight tall and pushed below the status bar by a top margin
        // of statusBarHeight.
        int statusBarHeight = Common.getStatusBarHeight();
        int actionBarHeight = Common.getActionBarHeight();

        actionBarContainer = (RelativeLayout) activity.findViewById(R.id.action_bar);

        logoImage = (ImageView)activity.findViewById(R.id.logoArea);
        logoImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, statusBarHeight + actionBarHeight));

        headerLayout = (RelativeLayout) activity.findViewById(R.id.headerLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
        params.setMargins(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(params);

        primaryTab = (TextView) activity.findViewById(R.id.tabLeft);
        secondaryTab = (TextView) activity.findViewById(R.id.tabRight);
        titleText = (TextView) activity.findViewById(R.id.titleText);
        extraBar = activity.findViewById(R.id.extraBarContainer);
        actionButton = (TypefaceButton) activity.findViewById(R.id.actionButton);
        bottomBar = activity.findViewById(R.id.bottomBar);
        // Looked up with the same id as titleText, so it is the same view, handed out typed as
        // PicassoTextView by getPicassoTitleText.
        picassoTitleText = (PicassoTextView) activity.findViewById(R.id.titleText);
        navigationIcon = (ImageView) activity.findViewById(R.id.navigationIcon);

        rightBar = activity.findViewById(R.id.rightBarContainer);

        titleText.setTypeface(BaseApplication.robotoRegularTypeface);

        primaryTab.setOnClickListener(fanTabClickListener);
        // Because primaryTab starts selected, fanTabClickListener ignores the first tap on it and
        // reacts only to secondaryTab.
        primaryTab.setSelected(true);
        secondaryTab.setOnClickListener(fanTabClickListener);

        actionButton.setOnClickListener(loginClickListener);

        daySelector = (DaySelectorLayout) activity.findViewById(R.id.daySelectorLayout);

        // A layout without the reminder bar leaves rightBar null; this null check and the ones in
        // the visibility setters skip it.
        if (rightBar != null) {
            rightBar.setOnClickListener(reminderClickListener);
        }


        // subtitleText is only looked up on tablets, so on phones it stays null.
        if (DimensionUtils.isTablet()) {
            subtitleText = (TextView) activity.findViewById(R.id.subtitleText);
        }

        // The listener reads drawerNavigationMode at tap time, so later setBackMode calls take
        // effect without setting a new listener.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (drawerNavigationMode) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    activity.onBackPressed();
                }
            }
        };
        titleText.setOnClickListener(backClickListener);
        activity.findViewById(R.id.navigationArea).setOnClickListener(backClickListener);
        // The same listener is also stored as the navigation area's tag, where it can be read back
        // with getTag.
        activity.findViewById(R.id.navigationArea).setTag(backClickListener);

        // post defers the lookup until after the constructor returns; until this runnable runs,
        // both drawer fields are null.
        titleText.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                navigationDrawerFragment = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentByTag("NavigationDrawer");
            }
        });

        // setStatusBarColor only has an effect on API 19 and 20; the background colour is applied
        // on every version.
        setStatusBarColor(activity, activity.getResources().getColor(R.color.status_bar_background));
        setBackgroundColorRes(R.color.action_bar_background);
    }

    /**
     * Posts the singleton reminder event and leaves the state to subscribers; setReminderSelected
     * is how the bell's selected look gets updated.
     */
    protected final View.OnClickListener reminderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseApplication.eventBus.post(MatchReminderChangeEvent.INSTANCE);
        }
    };

    /**
     * Each tap posts a fresh login event with the flags true and false.
     */
    protected final View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            BaseApplication.eventBus.post(new DeezerLoginEvent(true, false));
        }
    };

    /**
     * Clears selection on all siblings, then makes only the tapped tab bold and selected. It
     * writes the league preference only on a real switch. commit writes synchronously before
     * LeagueSwitchedEvent is posted, so subscribers read the new value.
     */
    protected final View.OnClickListener leagueTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup.class.cast(v.getParent()).dispatchSetSelected(false);
            leftTab.setTypeface(BaseApplication.robotoRegularTypeface);
            rightTab.setTypeface(BaseApplication.robotoRegularTypeface);
            TextView.class.cast(v).setTypeface(BaseApplication.robotoBoldTypeface);
            v.setSelected(true);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
            SharedPreferences.Editor editor = preferences.edit();
            // The stored league defaults to 1. Example: stored 1 and rightTab tapped gives 2 plus
            // one event; stored 2 and rightTab tapped again writes nothing and posts nothing.
            if (v == rightTab && preferences.getInt(Constants.currentLeagueKey, 1) == 1) {
                editor.putInt(Constants.currentLeagueKey, 2);
                editor.commit();
                BaseApplication.eventBus.post(new LeagueSwitchedEvent());
            } else if (v == leftTab && preferences.getInt(Constants.currentLeagueKey, 1) == 2) {
                editor.putInt(Constants.currentLeagueKey, 1);
                editor.commit();
                BaseApplication.eventBus.post(new LeagueSwitchedEvent());
            }
        }
    };

    /**
     * Taps on the already selected tab do nothing. Otherwise only the tapped tab becomes selected,
     * and it either posts a FanNavigation event or swaps the main content.
     */
    protected final View.OnClickListener fanTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()) {
                ViewGroup.class.cast(v.getParent()).dispatchSetSelected(false);
                v.setSelected(true);

                if (v == primaryTab) {
                    BaseApplication.eventBus.post(new FanNavigation("fan_special", Recommendation.Type.FAN_SPECIAL));
                } else if (v == secondaryTab) {
                    // Replaces whatever sits in main_container with a new FanSpecialFragment under
                    // Tags.contentTag, without adding to the back stack.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance, FanSpecialFragment.class.getName()), Tags.contentTag).commit();
                }
            }
        }
    };

    /**
     * Configures the title and controls of the action bar for the given view id.
     */
    public void setupForView(int viewType) {
        // On tablets the subtitle is cleared first: empty text, colour 0 (transparent) and the
        // typeface left unchanged.
        final boolean isPad = DimensionUtils.isTablet();
        if (isPad) {
            setSubtitle("", 0, null);
        }
        // Removes any compound drawables a previous screen left on the title.
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // View ids without a branch here, including unknown ones, keep the previous title and only
        // hide the controls.
        if (viewType == R.id.tab_teaser) {
            titleText.setText(R.string.app_name);
            // Only the ignored first flag is true, so the teaser screen ends up with every control
            // hidden, the same as hideControls.
            setControlsVisibility(true, false, false, false);
        } else if (viewType == R.id.tab_league_table_wrapper) {
            titleText.setText(R.string.league_table);
            // The day selector is shown on tablets only.
            setControlsVisibility(false, false, isPad, false);
        } else if (viewType == R.id.tab_season_ticket_teaser) {
            titleText.setText(R.string.get_season_ticket);
            // The bottom bar shows on phones only: on a tablet both terms of
            // setTitleBarVisibility's test are false.
            setTitleBarVisibility(false, !isPad);
        } else if (viewType == R.id.tab_season_ticket_player) {
            titleText.setText(R.string.season_ticket_title);
            // With (true, !isPad) the bottom bar is visible on both device types: the tablet term
            // holds on tablets and the second flag holds on phones.
            setTitleBarVisibility(true, !isPad);
        } else if (viewType == R.id.tab_season_ticket_player_fullscreen) {
            titleText.setText(R.string.season_ticket_fullscreen_title);
            // Bottom bar on tablets only; the error screen below hides it everywhere.
            setTitleBarVisibility(true, false);
        } else if (viewType == R.id.tab_season_ticket_error) {
            titleText.setText(R.string.season_ticket_name);
            setTitleBarVisibility(false, false);
        }  else if (viewType == R.id.tab_fan_idea_suggest) {
            titleText.setText("     " + titleText.getContext().getString(R.string.fan_idea_title));
            setTitleBarVisibility(true, !isPad);
        } else if (viewType == R.id.tab_league_table) {
            titleText.setText(R.string.tabBLeagueTable);
            hideControls();
        } else if (viewType == R.id.action_mode_matches) {
            titleText.setText(R.string.tabAMyMatches);
            hideControls();
        } else if (viewType == R.id.action_mode_vidiprinter) {
            titleText.setText(R.string.vidiprinter);
            hideControls();
        } else if (viewType == R.id.action_mode_news) {
            titleText.setText(R.string.news_and_info);
            hideControls();
        } else if (viewType == R.id.action_mode_tv) {
            titleText.setText(R.string.bl_tv);
            hideControls();
        } else {
            hideControls();
        }
    }

    public void hideControls() {
        setControlsVisibility(false, false, false, false);
    }

    /**
     * The action button and the extra bar are always hidden; the first flag is not read.
     */
    public void setControlsVisibility(boolean unused, boolean reminderBarVisible, boolean daySelectorVisible, boolean bottomBarVisible) {
        // Every control this method manages gets an explicit visibility on each call, so nothing
        // from the previous screen stays visible by accident.
        final int GONE = View.GONE;
        final int VISIBLE = View.VISIBLE;
        actionButton.setVisibility(GONE);
        bottomBar.setVisibility(bottomBarVisible ? VISIBLE : GONE);
        extraBar.setVisibility(GONE);
        if (rightBar != null) {
            rightBar.setVisibility(reminderBarVisible ? VISIBLE : GONE);
        }
        if (daySelector != null) {
            daySelector.setVisibility(daySelectorVisible ? VISIBLE : GONE);
            // Each call also resets the day selector to item 0, even when it is being hidden.
            daySelector.setSelectedItem(0);
        }
    }

    /**
     * Hides every other control and decides only the bottom bar: visible when visible is true, or
     * when visibleOnTablet is true on a tablet. Unlike setControlsVisibility, it leaves the day
     * selector's selected item alone.
     */
    private void setTitleBarVisibility(boolean visibleOnTablet, boolean visible) {
        final int GONE = View.GONE;
        final int VISIBLE = View.VISIBLE;
        actionButton.setVisibility(GONE);
        extraBar.setVisibility(GONE);
        if (rightBar != null) {
            rightBar.setVisibility(GONE);
        }
        if (daySelector != null) {
            daySelector.setVisibility(GONE);
        }
        bottomBar.setVisibility((visibleOnTablet && DimensionUtils.isTablet()) || visible ? VISIBLE : GONE);
    }

    public void setupDeezerView() {
        // hideControls has to run first because it hides the action button, which is shown again
        // at the end with a label chosen by whether the login session is valid.
        hideControls();
        final boolean isPad = DimensionUtils.isTablet();
        if (isPad) {
            setSubtitle("", 0, null);
        }
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleText.setText(R.string.ticker_benefit_card_headline);
        actionButton.setText(DeezerLoginManager.isSessionValid() ? R.string.action_deezer_connected : R.string.action_deezer_not_connected);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setupMerchandisingView() {
        // The action button is already hidden by hideControls, so this view shows only the title.
        hideControls();
        final boolean isPad = DimensionUtils.isTablet();
        if (isPad) {
            setSubtitle("", 0, null);
        }
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleText.setText(R.string.ticker_merchandising_big);
        actionButton.setVisibility(View.GONE);
    }

    public PicassoTextView getPicassoTitleText() {
        return picassoTitleText;
    }

    /**
     * Not null-safe: on phones subtitleText is null, so callers use this only on tablets. A null
     * typeface keeps the current one.
     */
    public void setSubtitle(String text, int textColor, Typeface subtitleTypeface) {
        subtitleText.setText(text);
        subtitleText.setTextColor(textColor);
        if (subtitleTypeface != null) {
            subtitleText.setTypeface(subtitleTypeface);
        }
    }

    public void setSubtitleClickListener(View.OnClickListener listener) {
        subtitleText.setOnClickListener(listener);
    }

    /**
     * Back mode locks the drawer closed so it cannot be swiped open. Before the deferred drawer
     * lookup, only the flag and the icon change.
     */
    public void setBackMode(boolean backMode) {
        drawerNavigationMode = !backMode;
        navigationIcon.setImageResource(backMode ? R.drawable.vf_back_arrow_vector : R.drawable.action_drawer);

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(backMode ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Closes the drawer before applying the lock mode, and enables the layout only for
     * LOCK_MODE_UNLOCKED. Does nothing while drawerLayout is still null.
     */
    public void setDrawerLockMode(int drawerLockMode) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            drawerLayout.setDrawerLockMode(drawerLockMode);
            drawerLayout.setEnabled(drawerLockMode == DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }


    public void setActionButtonText(String actionText) {
        actionButton.setText(actionText);
    }

    /**
     * Called only while this instance is registered on the bus; commands other than FullScreen are
     * ignored. Leaving fullscreen sets LOCK_MODE_UNLOCKED, which also replaces a lock set by
     * setBackMode.
     */
    @Subscribe
    public void onPlayerCommand(PlayerCommand playerCommand) {
        if (drawerLayout != null) {
            if (playerCommand instanceof PlayerCommand.FullScreen) {
                boolean fullscreen = PlayerCommand.FullScreen.class.cast(playerCommand).enabled;
                if (fullscreen) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        }
    }

    /**
     * The flag makes repeated register and unregister calls harmless. eventBus.register and
     * eventBus.unregister each run at most once per state change.
     */
    public void register() {
        if (!registered) {
            BaseApplication.eventBus.register(this);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            BaseApplication.eventBus.unregister(this);
            registered = false;
        }
    }

    public void setReminderSelected(boolean isBellOn) {
        rightBar.setSelected(isBellOn);
    }

    public DaySelectorLayout getDaySelector() {
        return daySelector;
    }

    /**
     * Runs only on API 19 and 20: it sets the translucent flag, then lets SystemBarTintManager
     * paint the colour behind the status bar. Each call creates a new tint manager.
     */
    public void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // enableTranslucentStatus should be used.
            enableTranslucentStatus(activity);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(color);
        }
    }

    /**
     * Takes a colour resource id, not a colour int, and resolves it through the activity's
     * resources.
     */
    public void setBackgroundColorRes(@ColorRes int backgroundColorRes) {
        actionBarContainer.setBackgroundColor(activity.getResources().getColor(backgroundColorRes));
    }

    public void enableTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int STATUS_BAR_TRANSLUCENT = 0x04000000;
        // ORs the bit into the existing flags so other window flags stay set; setAttributes then
        // applies the changed parameters.
        winParams.flags |= STATUS_BAR_TRANSLUCENT;
        window.setAttributes(winParams);
    }

    public TextView getTitleView() {
        return titleText;
    }

    public View getView() {
        return actionBarContainer;
    }

    /**
     * State 1 is set while a floating player screen shows its list, 0 when the player is expanded
     * or the screen is left. In state 1 the drawer is locked closed, so the edge drags reach the
     * floating player; the navigation area still opens it.
     */
    public void setState(int state) {
        // Any value other than 1 unlocks the drawer. Both cases go through setDrawerLockMode, so
        // the drawer is also closed each time.
        setDrawerLockMode(state == 1 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * The Netzkino screens mark the action bar active while they show.
     */
    public void setActive(boolean active) {
        actionBarContainer.setActivated(active);
    }

    public void setNetzkinoMode(boolean enabled) {
        setActive(enabled);
    }

    /**
     * Sets the action bar up again for the selected drawer item.
     */
    public void update() {
        // Does nothing until the deferred lookup has found the navigation drawer fragment.
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.syncActionBar();
        }
    }

    public void setDeezerMode() {
        setDeezerMode(true);
    }

    /**
     * Enabling rebuilds the bar through setupDeezerView, title included; disabling only hides the
     * action button and keeps the current title.
     */
    public void setDeezerMode(boolean enabled) {
        if (enabled) {
            setupDeezerView();
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    public void setEuroMode() {
        hideControls();
    }

    /**
     * The EM screens show the extra bar with the fan tabs.
     */
    public void setEmMode(boolean enabled) {
        // The shown bar stays until the next setControlsVisibility or setTitleBarVisibility call,
        // which hides it again.
        extraBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * This and the next three setters all forward to setBackMode, so true means back navigation
     * with the drawer locked closed.
     */
    public void setWebViewShown(boolean shown) {
        setBackMode(shown);
    }

    public void setHomeAsUp(boolean homeAsUp) {
        setBackMode(homeAsUp);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        setBackMode(enabled);
    }

    public void setBackEnabled(boolean enabled) {
        setBackMode(enabled);
    }

    public void setBackTitle(String title) {
        setTitle(title);
    }

    /**
     * subtitleText exists on tablets only; on phones the subtitle is dropped.
     */
    public void setSubtitle(String text) {
        if (subtitleText != null) {
            subtitleText.setText(text);
        }
    }

    /**
     * A null typeface keeps the title's current typeface; the colour is always applied.
     */
    public void setTitle(String title, int textColor, Typeface titleTypeface) {
        titleText.setText(title);
        titleText.setTextColor(textColor);
        if (titleTypeface != null) {
            titleText.setTypeface(titleTypeface);
        }
    }

    /**
     * Replaces the drawer-or-back listener on the title only; the navigation area keeps the
     * listener set in the constructor.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }
}
