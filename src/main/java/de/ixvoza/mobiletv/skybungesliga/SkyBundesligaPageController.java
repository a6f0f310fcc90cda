/*
 * Static helper that swaps fragments into containers through a FragmentManager held in a static
 * field shared by all callers. Set the manager with setFragmentManager first; until then both show
 * methods throw SkippedInitializationException. A later call replaces the stored manager.
 * showSkyBundesligaFragment puts the Bundesliga fragment into the main container; replaceFragment
 * puts any fragment class, given by name, into a given container.
 */
package de.ixvoza.mobiletv.skybungesliga;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.skybungesliga.fragment.SkyBundesligaFragment;

import net.norvezo.avo.avoandroid.R;

public class SkyBundesligaPageController {
    private static FragmentManager fragmentManager;

    public static void setFragmentManager(@NonNull FragmentManager fragmentManager) {
        SkyBundesligaPageController.fragmentManager = fragmentManager;
    }

    public static void showSkyBundesligaFragment() throws SkippedInitializationException {
        if (fragmentManager == null)
            throw new SkippedInitializationException();

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container
                , Fragment.instantiate(BaseApplication.instance
                        , SkyBundesligaFragment.class.getName())
                , Tags.contentTag).commit();
    }

    public static void replaceFragment(@IdRes int containerId, String fragmentClass, Bundle arguments, String tag) throws SkippedInitializationException {
        if (fragmentManager == null)
            throw new SkippedInitializationException();

        // The fragment is created from its class name, and the arguments bundle is attached before
        // the transaction commits.
        final Fragment fragment = Fragment.instantiate(BaseApplication.instance, fragmentClass);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the ranking detail container gets custom enter and exit animations; every other
        // container switches without them.
        if (containerId == R.id.sky_bundesliga_ranking_detail_container) {
            transaction.setCustomAnimations(R.anim.sb_ranking_enter, R.anim.sb_ranking_exit);
        }
        transaction
                .replace(containerId, fragment, tag);

        // Only fragments tagged blDetailTag go on the back stack, so pressing back undoes those
        // replacements, while all other replacements cannot be undone by back.
        if (tag.equals(Tags.blDetailTag))
            transaction.addToBackStack(null);

        transaction.commit();

    }

    public static class SkippedInitializationException extends Exception {
        @Override
        public String getMessage() {
            return "SkippedInitializationException, DO NOT forget to call init() first!";
        }
    }
}
