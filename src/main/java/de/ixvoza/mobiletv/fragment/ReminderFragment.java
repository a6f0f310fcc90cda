/*
 * Shows the user's reminders, or an empty-state message when there are none. When the view is
 * created, the reminders are read once from ReminderController and collected into one list, and an
 * observer then shows either the list or the empty texts. The fragment is registered on the event
 * bus from attach to detach. When a reminder is removed, it checks the adapter's count and
 * switches between the list and the empty state.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.RemindersAdapter;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.List;

import rx.Observer;

public final class ReminderFragment extends Fragment {

    /**
     * Visual representation of the reminders list
     */
    private ListView remindersList;

    /**
     * List adapter for the reminders list.
     */
    private RemindersAdapter adapter;


    private TextView emptyContainer;

    private TextView emptyMessage;

    /**
     * A null adapter means no non-empty list has been loaded yet, so that case counts as empty.
     */
    @Subscribe
    public void onReminderRemovedEvent(ReminderRemovedEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            remindersList.setVisibility(View.GONE);
        } else {
            remindersList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Because of toList in onCreateView, this observer gets a single onNext carrying every
     * reminder at once.
     */
    private final Observer<List<Reminder>> remindersObserver = new AbstractObserver<List<Reminder>>() {

        @Override public void onNext(List<Reminder> reminders) {
            showReminders(reminders);
        }

        public void showReminders(List<Reminder> reminders) {
            if (reminders.size() == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                remindersList.setVisibility(View.GONE);
                emptyMessage.setText(getString(R.string.empty_reminder));
                emptyMessage.setVisibility(View.VISIBLE);
            } else {
                remindersList.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                // Each emission builds a new adapter and replaces the list's previous one.
                adapter = new RemindersAdapter(reminders);
                remindersList.setAdapter(adapter);
                emptyMessage.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reminder, container, false);
        remindersList = (ListView) view.findViewById(R.id.remindersListView);
        emptyContainer = (TextView) view.findViewById(R.id.empty_container);
        // The list stays INVISIBLE until the observer decides whether it or the empty texts are
        // shown.
        remindersList.setVisibility(View.INVISIBLE);
        emptyMessage = TextView.class.cast(view.findViewById(R.id.empty_message));
        emptyMessage.setTypeface(BaseApplication.robotoBoldTypeface);
        emptyContainer.setTypeface(BaseApplication.robotoRegularTypeface);

        // toList emits only after the source completes, so nothing is shown until then.
        ReminderController.getReminders().asObservable().toList().subscribe(remindersObserver);

        // Consume touches so they do not reach views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration spans attach to detach, which lasts longer than the view and the fields
        // this handler uses.
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

}
