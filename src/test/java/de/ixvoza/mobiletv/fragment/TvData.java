package de.ixvoza.mobiletv.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.testing.StandIn;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test data for the TV screens (channels, shows, teaser screens) and a look at what they show. */
final class TvData {

    /** A fresh data folder for the stand-in, and no answers of earlier tests in the app's cache. */
    static void fresh() {
        StandIn.fresh();
        EMTest.dropCachedAnswers();
        try {
            Field field = CoreApiManager.class.getDeclaredField("cacheService");
            field.setAccessible(true);
            for (String ids : new String[] {"1", "2", "37", "1,2", "2,1"}) {
                ((CacheService) field.get(null)).storeBytes("shows/" + ids, new byte[0], 0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Joda's clock, which the app reads, runs from today's noon (until setCurrentMillisSystem): times built from "now" stay in today. */
    static void fromNoon() {
        DateTimeUtils.setCurrentMillisOffset(DateTime.now().withTimeAtStartOfDay().plusHours(12).getMillis() - System.currentTimeMillis());
    }

    static String channel(int id, String name, int order) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"contentUri\":\"live/" + id + "\",\"order\":" + order
                + ",\"channelLogo\":\"https://img.example/logo/" + id + ".png\",\"socialMediaSharing\":\"true\",\"socialMediaUrl\":\"https://social.example/" + id + "\"}";
    }

    static String show(int channelId, String title, DateTime start, DateTime end) {
        return "{\"showId\":\"" + title + "\",\"channelId\":" + channelId
                + ",\"start\":\"" + start.toString(ISODateTimeFormat.dateTimeNoMillis())
                + "\",\"end\":\"" + end.toString(ISODateTimeFormat.dateTimeNoMillis())
                + "\",\"imageUrl\":\"https://img.example/show/" + channelId + ".jpg\""
                + ",\"title\":{\"lang\":\"de\",\"content\":\"" + title + "\"},\"formatTitle\":{\"lang\":\"de\",\"content\":\"" + title + " Format\"}"
                + ",\"description\":{\"lang\":\"de\",\"content\":\"" + title + " Text\"}}";
    }

    static String array(String... items) {
        StringBuilder json = new StringBuilder("[");
        for (String item : items) {
            json.append(json.length() > 1 ? "," : "").append(item);
        }
        return json.append("]").toString();
    }

    /** The list's row at the position, scrolled into view and bound. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first added fragment of the type, searched through the activity and all child managers. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
