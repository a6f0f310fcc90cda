/*
 * Shows a reminder that a programme starts shortly and, on OK, starts it in a way that depends on
 * the reminder type and on the fragment currently tagged as content. Playback and navigation are
 * requested by posting commands on the application event bus, or by calling a NowTVFragment
 * directly once a channel lookup emits. The fragment manager, activity, channel list and intent
 * are taken from the constructor, or, after recreation through the no-argument constructor, from
 * the hosting activity and the arguments Bundle.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.LiveStartRequest;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.BaseLiveFragment;
import de.ixvoza.mobiletv.fragment.NavigationDrawerFragment;
import de.ixvoza.mobiletv.fragment.NowTVFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

public final class ReminderPlayDialog extends DialogFragment {

	private FragmentManager fragmentManager;
	private Activity activity;
	private List<Channel> channels;
	private Intent intent;
	
	/**
	 * The system uses this constructor when it recreates the dialog, which leaves the fields null
	 * until onCreateDialog restores them.
	 */
	public ReminderPlayDialog() {
	}
	
	/**
	 * The Bundle, which must carry a ReminderEvent keyed by ReminderEvent's class name, is kept as
	 * arguments together with the channels. The other values are held in fields, which a dialog
	 * recreated by the system takes from its activity.
	 */
	public ReminderPlayDialog( final Activity activity,
			 				   final FragmentManager fragmentManager,
			 				   final Bundle arguments,
			 				   final List<Channel> channels,
			 				   final Intent intent) {
		
		this.fragmentManager = fragmentManager;
		this.activity = activity;
		this.channels = channels;
		this.intent = intent;
		// The caller's Bundle is modified in place and then becomes the fragment's arguments.
		arguments.putSerializable( Channels.class.getName(), new Channels( channels ) );
		setArguments(arguments);
	}
	
    @Override 
    public @NonNull Dialog onCreateDialog( final Bundle savedInstanceState ) {
    	
    	// A null activity marks a recreated instance. The current activity's intent is then the
    	// one that later receives the reminder.
    	if( activity == null ) {
    		activity = getActivity();
    		fragmentManager = getFragmentManager();
    		channels = ( (Channels) getArguments().getSerializable( Channels.class.getName() ) ).items;
    		intent = activity.getIntent();
    	}
    	
    	// The ReminderEvent must be present in the arguments; otherwise reading its title below
    	// throws.
    	final ReminderEvent reminderEvent = getArguments().getParcelable( ReminderEvent.class.getName() );
    	
        final AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setTitle( "Erinnerung" );
        
        // With title "News" and subtitle "Sport", the message starts as "News (Sport) startet in 2
        // Minuten." followed by a new line and the string resource text.
        String message = reminderEvent.title;

        if( reminderEvent.subtitle != null ) {
        	message += " (" + reminderEvent.subtitle + ")";
        }
        
        message += " startet in 2 Minuten.\n" + getString( R.string.liveplay_dialog );
        
        builder.setMessage( message );
        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick( final DialogInterface dialog, final int which ) {
            	
            	// If no fragment carries the content tag, OK only closes the dialog.
            	final Fragment fragment = fragmentManager.findFragmentByTag( Tags.contentFragment );
            	
            	if( fragment != null ) {
	            	if( reminderEvent.type == 1 ) {
	            		
	            		if( fragment instanceof EpgPhoneFragment ) {
	            			
		            		Channel tmpChannel = null;
		
		            		// The loop keeps the last channel whose id matches. If none matches, a
		            		// null channel is posted in the play command.
		            		for( final Channel channel : channels ) {
		            				                    				
		            			if( channel.id == reminderEvent.channelId ) {
		            				tmpChannel = channel;
		            			}
		            		}
		            		
		            		//play the selected channel
		            		BaseApplication.eventBus.post(
		            				new PlayChannelCommand( tmpChannel,
							 								new Channels(channels),
							 								null ) );
		            		
		            		//show full screen
		            		BaseApplication.eventBus.post(
		            				new PlayerCommand.FullScreen( true ) );
	            		}
	            		else if ( fragment instanceof NowTVFragment ) {
		            	
		            		// The lookup is asynchronous, so the fragment is updated only when the
		            		// observable emits, and each emitted channel is both selected and
		            		// played.
		            		ChannelController.getChannelById(false, reminderEvent.channelId ).subscribe( new AbstractObserver() {
		            			
		            		    @Override
		            		    public void onNext( final Object o ) {
		            		    	handleChannel( (Channel) o );
		            		    }
		            			
		            		    public void handleChannel( final Channel channel ) {
		            		    	
		            		    	NowTVFragment.class.cast(fragment).setCurrentChannel( channel, true );
		            			    NowTVFragment.class.cast(fragment).playChannel( channel );
		            		    }
		            		});
	            		}
	            		else {
	            			
	            			// For any other fragment, the reminder is marked with start mode 1 and
	            			// stored in the activity's intent before navigation to menu index 3 is
	            			// requested.
	            			reminderEvent.startMode = 1;
	            			
	            			intent.putExtra( ReminderEvent.class.getName(), reminderEvent );
	            			
	            			DimensionUtils.isTablet();
		            		BaseApplication.eventBus.post(
		            				new NavigateCommand( 3, 0 ) );
	            		}
	            	}
	            	else {
	            		
	            		// A live fragment that is already showing receives a start request
	            		// carrying the reminder's object id directly.
	            		if( fragment instanceof BaseLiveFragment ) {
	            			BaseApplication.eventBus.post( new LiveStartRequest(Integer.valueOf(reminderEvent.objectId)) );
	            		}
	            		else {
		            			    
	            			// Otherwise the reminder goes into the intent the same way before
	            			// navigation to the default menu entry is requested.
	            			reminderEvent.startMode = 1;
	            			intent.putExtra(ReminderEvent.class.getName(), reminderEvent );
	
		            		BaseApplication.eventBus.post(
		            				new NavigateCommand( NavigationDrawerFragment.defaultMenuIndex,
		     							   			     0 ) );
	            		}
	            	}
            	}
            }
        });
        
        // The cancel button has no action of its own and only lets the AlertDialog close.
        builder.setNegativeButton( "Abbrechen", new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            	
            }
        });

        return builder.create();
    }
}
