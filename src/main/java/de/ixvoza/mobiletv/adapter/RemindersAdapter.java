/*
 * Shows stored reminders with date, title and thumbnail, and each row has a delete button. A tap
 * finds the row's reminder through the holder tag on the button's parent, asks ReminderController
 * to remove it, and subscribes the shared observer. When that observer receives an id, the
 * matching item leaves the list, a ReminderRemovedEvent with the reminder's object id is posted on
 * the event bus, and the list is redrawn.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.Iterator;
import java.util.List;

import net.norvezo.avo.avoandroid.R;

import rx.Observer;

/**
 * Adapter for reminders list
 */
public final class RemindersAdapter extends BaseAdapter<Reminder> {

    /**
     * One observer instance serves every delete tap, so removals from any row go through
     * removeReminder.
     */
    private final Observer<Integer> removalObserver = new AbstractObserver<Integer>() {
        @Override
        public void onNext(Integer reminderId) {
            removeReminder(reminderId);
        }

        /**
         * Removes given Reminder from adapter
         * @param reminderId id of Reminder to remove
         */
        public void removeReminder(Integer reminderId) {

            // Stops at the first match, so at most one reminder is removed per id; if none
            // matches, no event is posted but the list is still redrawn.
            for(Iterator<Reminder> iterator = items.iterator(); iterator.hasNext();) {
                Reminder reminder = iterator.next();
                if(reminder.id == reminderId) {
                    iterator.remove();
                    BaseApplication.eventBus.post(new ReminderRemovedEvent(reminder.objectId, true));
                    break;
                }
            }

            notifyDataSetChanged();
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Depends on the delete button's direct parent being the row root, whose tag is the
            // holder set in getView.
            ViewHolder holder = ViewHolder.class.cast(ViewGroup.class.cast(v.getParent()).getTag());
            // The holder's reminder is the one bound most recently, so the id belongs to the row
            // currently shown.
            ReminderController.removeReminder(holder.reminder.id).subscribe(removalObserver);
        }
    };

    protected static final class ViewHolder {
        protected TextView dateView;
        protected TextView titleView;
        protected ImageView thumbView;
        protected ImageView deleteButton;
        /**
         * Reassigned on every bind, so a recycled row's delete button acts on the reminder it now
         * shows.
         */
        protected Reminder reminder;
    }

    /**
     * Constructs a new RemindersAdapter with given items
     * @param items items to add
     */
    public RemindersAdapter(List<Reminder> items) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_reminder, parent, false);
            convertView.setTag(holder);
            holder.dateView = TextView.class.cast(convertView.findViewById(R.id.item_reminder_date));
            holder.titleView = TextView.class.cast(convertView.findViewById(R.id.item_reminder_title));
            holder.thumbView = ImageView.class.cast(convertView.findViewById(R.id.item_reminder_thumb));
            holder.deleteButton = ImageView.class.cast(convertView.findViewById(R.id.item_reminder_delete));
            // Attached once, when the row is created; the listener reads the current reminder from
            // the holder at tap time.
            holder.deleteButton.setOnClickListener(deleteClickListener);
        } else {
            holder = ViewHolder.class.cast(convertView.getTag());
        }

        // selectedItem comes from the base adapter and is overwritten on every bind.
        selectedItem = getItem(position);
        holder.reminder = selectedItem;
        holder.dateView.setText(DateUtils.formatDayMonthAndTime(selectedItem.date));
        holder.titleView.setText(selectedItem.title);
        holder.titleView.setTypeface(BaseApplication.robotoBoldTypeface);
        holder.dateView.setTypeface(BaseApplication.robotoRegularTypeface);

        // A null or empty thumbnail URL falls back to a fixed image address.
        if(Strings.isNullOrEmpty(selectedItem.thumbUrl)) {
            BaseApplication.picassoInstance.load("http://cdn.example/api/images/sky/channels/logos/120816/150x150/150x150px_Sky_Sport_Buli_Stacked.png").into(holder.thumbView);
        } else {
            BaseApplication.picassoInstance.load(selectedItem.thumbUrl).into(holder.thumbView);
        }

        return convertView;
    }
}
