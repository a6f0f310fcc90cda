/*
 * Shows a non-cancelable alert about throttling. Its title, message and button labels are read
 * from string resources at construction and passed to onCreateDialog through the arguments Bundle.
 * The fragment itself handles both buttons, and only the positive one opens the tariff option URL
 * in an external viewer.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

public class ThrottledDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	 public ThrottledDialogFragment( )
     {
        // The four texts are stored under fixed keys, and onCreateDialog reads them back by
        // exactly these keys.
        Bundle b = new Bundle();
        
        b.putString( "Title", BaseApplication.instance.getString( R.string.notification_throttling_title) );
        b.putString( "Message", BaseApplication.instance.getString( R.string.notification_throttling_message) );
        b.putString( "OkLabel", BaseApplication.instance.getString( R.string.notification_throttling_ok) );
        b.putString( "CancelLabel", BaseApplication.instance.getString( R.string.notification_throttling_cancel) );
        
        this.setArguments( b );
        this.setCancelable( false );
     }
     
     @Override 
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
         
    	 String title = getArguments( ).getString( "Title" );
    	 String message = getArguments( ).getString( "Message" );
    	 String okLabel = getArguments( ).getString( "OkLabel" );
    	 String cancelLabel = getArguments( ).getString( "CancelLabel" );
    	 
    	return new AlertDialog.Builder( getActivity() )
    		.setTitle( title )
    		.setMessage( message )
    		.setPositiveButton( okLabel, this )
    		.setNegativeButton( cancelLabel, this )
    		.create();
     }

	@Override
	public void onClick( final DialogInterface dialog, int which )
	{
      // The negative button needs no handling because the AlertDialog closes itself after either
      // button.
      if ( which == AlertDialog.BUTTON_POSITIVE ) {
    	  
         Intent intent = new Intent( Intent.ACTION_VIEW );
         intent.setData(Uri.parse( BaseApplication.instance.getString( R.string.buy_tariff_option_url )));
         // If no app can handle the VIEW intent for this URL, startActivity throws
         // ActivityNotFoundException.
         startActivity( intent );
      }
	}
}
