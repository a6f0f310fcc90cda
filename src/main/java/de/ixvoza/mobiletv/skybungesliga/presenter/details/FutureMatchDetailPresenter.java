/*
 * Drives the detail screen of an upcoming match. It reads the league and match from a Bundle,
 * loads previous meetings of the two teams on a computation thread, and tracks whether a reminder
 * exists for the match. The shared state is reminderId: -1 means no reminder is known, and any
 * other value is the stored reminder's id. The three observers write it through
 * updateReminderState, which also enables or disables the view's reminder control. load needs a
 * match set by the constructor or setArguments, and toggleReminder relies on load having looked up
 * any existing reminder first.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter.details;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.PreviousMeetingModel;
import de.ixvoza.mobiletv.skybungesliga.view.details.FutureMatchDetailView;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for the future match detail screen.
 */
public class FutureMatchDetailPresenter extends MvpBasePresenter<FutureMatchDetailView> {

    private Bundle arguments;
    /**
     * Starts at -1, so toggleReminder adds a reminder until findReminder or addReminder reports an
     * id.
     */
    private int reminderId = -1;
    /**
     * League number passed to the previous meetings source; it defaults to 1 when the key is
     * absent.
     */
    private int league;
    private MatchModel match;

    /**
     * Constructor of FutureMatchDetailPresenter.
     *
     * @param arguments the Bundle containing the MatchModel
     */
    public FutureMatchDetailPresenter(Bundle arguments) {
        this.arguments = arguments;
        // A null bundle leaves match null and league at 0, so setArguments must supply them before
        // load.
        if (arguments != null) {
            league = arguments.getInt("league", 1);
            // The instanceof check also rejects a missing entry, so another model type leaves
            // match null instead of throwing a ClassCastException.
            if (arguments.getSerializable("detail-model") instanceof MatchModel) {
                match = (MatchModel) arguments.getSerializable("detail-model");
            }
        }
    }

    /**
     * Method to load the detail data.
     */
    public void load() {
        // The two requests run independently; the reminder lookup is keyed by the match id as a
        // string, and its result reaches reminderObserver.
        loadPreviousMeetings();
        ReminderController.findReminder(String.valueOf(match.matchId))
                .subscribe(reminderObserver);
    }

    /**
     * Loads the previous meetings of the current match data's participating teams.
     */
    private void loadPreviousMeetings() {
        // Work runs on the computation pool and results are delivered on the main thread so the
        // view can be touched; the source is fetched again later for the venue title.
        DataSourceProvider.getPreviousMeetingsSource()
                .getPreviousMeetings(league, match)
                .subscribeOn(Schedulers.threadPoolForComputation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<List<PreviousMeetingModel>>() {

                    /**
                     * Handles the received list of previous meetings.
                     *
                     * @param list the extracted previous meetings
                     */
                    public void handlePreviousMeetings(List<PreviousMeetingModel> list) {
                        // The view may have been detached while the request ran; in that case the
                        // list is dropped.
                        if (isViewAttached()) {
                            getView().showPreviousMeetings(list);
                            getView().showVenue(DataSourceProvider.getPreviousMeetingsSource().getTitle());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<PreviousMeetingModel> list) {
                        handlePreviousMeetings(list);
                    }
                });
    }

    /**
     * Adds or removes a reminder depending on the set reminder ID.
     */
    public void toggleReminder() {
        // Example: load finds no reminder, so reminderId is -1 and a tap adds one. The event's id
        // then enables the control, and a second tap removes the reminder and resets the id to -1.
        if (reminderId == -1) {
            ReminderController.addReminder(match).subscribe(reminderEventObserver);
        } else {
            ReminderController.removeReminder(reminderId).subscribe(reminderIdObserver);
        }
    }

    /**
     * Updates the state of the view based on the reminder ID.
     *
     * @param reminderId the reminder ID (-1 if no reminder was set/found)
     */
    private void updateReminderState(int reminderId) {
        // The id is stored even when no view is attached, so a later toggle still sees the right
        // state.
        this.reminderId = reminderId;
        if (isViewAttached()) {
            getView().setReminderEnabled(this.reminderId != -1);
        }
    }

    /**
     * Sets the bundle containing the MatchModel.
     *
     * @param arguments the bundle
     */
    public FutureMatchDetailPresenter setArguments(Bundle arguments) {
        this.arguments = arguments;
        if (arguments != null) {
            league = arguments.getInt("league", 1);
            // Unlike the constructor, this cast is not guarded, so a bundle holding another model
            // type throws here; the method returns this for chaining.
            match = (MatchModel) arguments.getSerializable("detail-model");
        }
        return this;
    }


    /**
     * Receives the result of findReminder and stores the found reminder's id.
     */
    Observer<Reminder> reminderObserver = new AbstractObserver<Reminder>() {

        @Override
        public void onNext(Reminder reminder) {
            handleReminder(reminder);
        }

        /**
         * @see {@link AbstractObserver#onNext(T)}
         */
        public void handleReminder(Reminder reminder) {
            updateReminderState(reminder.id);
        }
    };

    /**
     * Receives the event from addReminder, whose reminderId marks the match as having a reminder.
     */
    Observer<ReminderEvent> reminderEventObserver = new AbstractObserver<ReminderEvent>() {

        @Override
        public void onNext(ReminderEvent reminderEvent) {
            handleReminderEvent(reminderEvent);
        }

        /**
         * @see {@link AbstractObserver#onNext(T)}
         */
        public void handleReminderEvent(ReminderEvent reminderEvent) {
            updateReminderState(reminderEvent.reminderId);
        }
    };

    /**
     * Receives the result of removeReminder; the emitted value is ignored and the state always
     * resets to -1.
     */
    Observer<Integer> reminderIdObserver = new AbstractObserver<Integer>() {

        @Override
        public void onNext(Integer remindId) {
            handleReminderId(remindId);
        }

        /**
         * @see {@link AbstractObserver#onNext(T)}
         */
        public void handleReminderId(Integer reminderId) {
            updateReminderState(-1);
        }
    };

}
