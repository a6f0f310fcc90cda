/*
 * Mosby view contract for an upcoming match: reminder toggle, venue and past meetings, plus a
 * callback type for reminder clicks.
 */
package de.ixvoza.mobiletv.skybungesliga.view.details;

import com.hannesdorfmann.mosby.mvp.MvpView;

import de.ixvoza.mobiletv.skybungesliga.data.model.PreviousMeetingModel;

import java.util.List;

public interface FutureMatchDetailView extends MvpView {

    void setReminderEnabled(boolean enabled);

    void showVenue(String venue);

    void showPreviousMeetings(List<PreviousMeetingModel> meetings);


    /**
     * Implemented by whoever handles a tap on the reminder control.
     */
    interface OnReminderClickListener {
        void onReminderClick();
    }
}
