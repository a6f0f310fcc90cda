/*
 * Shows a non-cancelable purchase offer whose layout and texts depend on an integer variant and on
 * an optional subscription description. onCreateDialog builds everything at once in this order: it
 * inflates the layout, fills the header, the bullet table and the channel logos or info box, then
 * attaches clickable contract text and wires the button handlers. The checkbox chosen for the
 * variant gates the purchase button. The caller learns the outcome only through the
 * DialogAcceptedInterface passed to the constructor, as either an accept with two flags or a
 * cancel.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.fragment.EpgFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.interfaces.DialogAcceptedInterface;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.util.DialogUtils;

public final class PurchaseDialog extends DialogFragment {

	private CheckBox checkBox;
	private int variant;
	private CheckSubscriptionResponse subscriptionResponse;
	private TextView messageView;
	private DialogAcceptedInterface listener;
	
	/**
	 * The response, variant and listener are held only in fields, not in fragment arguments.
	 * Because the dialog is non-cancelable, back presses and outside touches do not close it, so
	 * only the purchase and close handlers below end it.
	 */
	public PurchaseDialog( final CheckSubscriptionResponse subscriptionResponse,
						   final int variant,
					       final DialogAcceptedInterface listener ) {
	
		super();
		this.subscriptionResponse = subscriptionResponse;
		this.variant = variant;
		this.listener = listener;
		this.setCancelable( false );
	}
	
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		// Inflation uses the application context here, while the bullet rows further down are
		// inflated through the activity's inflater.
		LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);
		
		int layoutResource = 0;
		
		// Variants 2 and 14 share one layout and variant 12 uses another. Later branches test the
		// variant again, so variant 14 gets this layout but follows the non-2 paths for info,
		// contract text and checkbox.
		switch(variant) {
		case 2:
		case 14:
			layoutResource = R.layout.fragment_purchase_dialog;
			break;
		case 12:
			layoutResource = R.layout.fragment_sky_purchase_dialog;
			break;
		}
		
		final ViewGroup content = ViewGroup.class.cast(inflater.inflate(layoutResource, null));
		
		boolean descriptionAvailable = false;
		
		// Without a description, the header, teaser, bullet table and logos keep whatever the
		// layout itself contains, and descriptionAvailable stays false so the button text is not
		// replaced.
		if(subscriptionResponse != null && subscriptionResponse.description != null) {
	        
			descriptionAvailable = true;
			
			messageView = TextView.class.cast(content.findViewById( R.id.purchase_dialog_header_text ));
			messageView.setText( Html.fromHtml( subscriptionResponse.description.title ) );
			
			messageView = TextView.class.cast(content.findViewById( R.id.puchase_dialog_description_text ));
			messageView.setText(Html.fromHtml(subscriptionResponse.description.teaser));
									 
			final TableLayout table = TableLayout.class.cast( content.findViewById( R.id.bullet_list ));
			
			// Placeholder rows from the layout are cleared so that only rows built from the
			// response remain.
			table.removeAllViews();
			
			// desc_count is a string that is parsed on every pass and throws NumberFormatException
			// if it is not numeric. Null or empty entries are skipped, so "3" with entry 1 empty
			// yields two rows.
			for (int i = 0; i < Integer.parseInt(subscriptionResponse.description.desc_count); i++) {
				
				if (subscriptionResponse.description.getDescription(i) != null && !subscriptionResponse.description.getDescription(i).isEmpty()) {
					
					final View child = getActivity().getLayoutInflater().inflate(R.layout.purchase_dialog_child, null);
					
					// Variant 12 swaps in a different bullet image; otherwise the row's layout
					// image stays.
					if (variant == 12) {
						ImageView image = ImageView.class.cast(child.findViewById(R.id.purchase_dialog_desc_image));
						image.setImageResource(R.drawable.sky_bullet_point);
						TextView descriptionText = TextView.class.cast( child.findViewById( R.id.purchase_dialog_desc_textview ));
						descriptionText.setText(Html.fromHtml(subscriptionResponse.description.getDescription(i)));
					}
					else {
						TextView descriptionText = TextView.class.cast( child.findViewById( R.id.purchase_dialog_desc_textview ));
						descriptionText.setText( Html.fromHtml( subscriptionResponse.description.getDescription( i ) ) );
					}
					
					table.addView( child );
				}
			}
	
			if( variant == 2) {
				
		        if(subscriptionResponse.description.channel_logos != null && EpgFragment.channels != null) {
		        
			        // channel_logos is a comma-separated list of channel ids, and the i-th id
			        // fills the i-th of eight image slots. For "5,9", the logo of channel 5 goes
			        // into view 1 and channel 9 into view 2. Ids beyond the eighth or without a
			        // matching channel leave their slot unchanged, and a token that is not a bare
			        // integer, such as " 9", makes parseInt throw.
			        String[] channelLogoIds = subscriptionResponse.description.channel_logos.split(",");
			        	        
			        int[] channelLogoImages = { R.id.channel_image_view_1,
			        		  					R.id.channel_image_view_2,
			        		  					R.id.channel_image_view_3,
			        		  					R.id.channel_image_view_4,
			        		  					R.id.channel_image_view_5,
			        		  					R.id.channel_image_view_6,
			        		  					R.id.channel_image_view_7,
			        		  					R.id.channel_image_view_8 };
			        
			        for( int i = 0; i < channelLogoIds.length; i++) { 	 
				        for(Channel channel : EpgFragment.channels) {				    
				        	if( channel.id != null && channel.id.compareTo(Integer.parseInt(channelLogoIds[i])) == 0 &&   
				        		i < channelLogoImages.length) {				    	
				        			BaseApplication.picassoInstance.load( channel.channelLogo ).into( ImageView.class.cast(content.findViewById( channelLogoImages[i] )));  
				        	}			        		  	     
			        	}
			        }
		        }
			}
			else {
				//some additional information
				if( subscriptionResponse.description.info != null && !subscriptionResponse.description.info.isEmpty() ) {
					final TextView textViewInfo = TextView.class.cast( content.findViewById( R.id.textview_info ) );
					textViewInfo.setText( Html.fromHtml( subscriptionResponse.description.info ) );
					//show the view
					content.findViewById( R.id.viewInfo ).setVisibility( View.VISIBLE );
				}
				
				//alternative header image while the promo preference is set
				if ( PreferenceManager.getDefaultSharedPreferences( BaseApplication.instance ).getBoolean( Constants.SKY_PROMO_PREF, false ) ) {
					final ImageView skyChangeImage = ImageView.class.cast( content.findViewById( R.id.image_welcome_sky ) );
					skyChangeImage.setImageResource( R.drawable.sky_krypto_tarif_change );
				}
			}	
		}
		//button
        final Button purchaseButton = Button.class.cast( content.findViewById( R.id.btn_purchase ) );
            
        // messageView is reused from here on for the text beside the checkbox, which receives the
        // contract text.
        messageView = TextView.class.cast( content.findViewById( R.id.purchase_dialog_checkbox1_textview ) );
		  
        SpannableString contract = null;
        
        if( variant == 2 ) {
        	// The span offsets below are fixed character positions in the text that Html.fromHtml
        	// produces from this string resource. If the wording changes, the links must be moved
        	// to match, for example 19 to 38 for the terms and 43 to 66 for the privacy policy.
        	contract = new SpannableString(Html.fromHtml(getString(R.string.vodafone_contract_text)));
        	
        	contract.setSpan( new ClickableSpan(){
        					@Override
        					public void onClick( final View widget ) {
                				//Show a dialog with TAC
                				new DialogUtils.TermsDialogFragment( "termsAndConditions" ).show(getFragmentManager(), Tags.errorDialogTag);
        					}
        				}, 
                				19, 
                				38,
                				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        	
        	contract.setSpan( new ClickableSpan(){
        					@Override
        					public void onClick( final View widget ) {
        						//Show a dialog with the privacy policy
        						new DialogUtils.TermsDialogFragment( "privacyPolicy" ).show(getFragmentManager(), Tags.errorDialogTag);
        					}
        				}, 
        						43, 
        						66, 
        						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
        	// In this branch the checkbox gets no listener, so the button keeps the enabled state
        	// from the layout, and clicks are accepted only while the box is checked.
        	checkBox = CheckBox.class.cast( content.findViewById( R.id.purchase_dialog_checkbox1 ) );
        }
        else {
        	
        	//add links to the textview
        	contract = new SpannableString(Html.fromHtml(getString(R.string.sky_contract_text)));
        	
        	// Which terms document opens is decided at click time from the promo preference, not
        	// when the dialog is built.
        	contract.setSpan( new ClickableSpan()
        				{
							@Override
        					public void onClick( final View widget ) {
							
                        		if( PreferenceManager.getDefaultSharedPreferences( BaseApplication.instance ).getBoolean( Constants.SKY_PROMO_PREF, false )) {
                                						
                        			new DialogUtils.TermsDialogFragment("termsAndConditionsSky12mPromo", getString(R.string.terms_sky)).show(getFragmentManager(), Tags.errorDialogTag);
                        		}
                                else {
                                						
                                	new DialogUtils.TermsDialogFragment("termsAndConditionsSkyRegular", getString(R.string.terms_sky)).show(getFragmentManager(), Tags.errorDialogTag);
                                }
        					}
        				}, 
	        				14,
	        				33, 
	        				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        	
        	checkBox = CheckBox.class.cast( content.findViewById( R.id.purchase_dialog_checkbox2 ) );

	        // The button is enabled only while this box is checked.
	        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(
	            				final CompoundButton buttonView,
	                			final boolean isChecked ) {
	            	
	                purchaseButton.setEnabled( isChecked );
	            }
	        });
	        
	        // setChecked fires the listener only when the state actually changes, so the explicit
	        // setEnabled also covers a box that was already checked in the layout.
	        checkBox.setChecked( true );
	        purchaseButton.setEnabled( true );
        	
        }

        //set the corresponding text
        messageView.setText( contract );
        // Without LinkMovementMethod, the ClickableSpans would be drawn but taps would never reach
        // their onClick.
        messageView.setMovementMethod( LinkMovementMethod.getInstance() );
        purchaseButton.setTypeface( BaseApplication.robotoBoldTypeface );
        
        //take the button text from the response
        if(descriptionAvailable && subscriptionResponse.description.purchase_button != null && !subscriptionResponse.description.purchase_button.isEmpty()) {
        	purchaseButton.setText( subscriptionResponse.description.purchase_button );
        }
        
        purchaseButton.setOnClickListener( new View.OnClickListener() {
        	
			@Override
			public void onClick( final View view ) {
				
				// A tap while the box is unchecked does nothing and leaves the dialog open.
				if( checkBox.isChecked() ) {
					
					boolean confirmSkyPayBillSwitch = false;
					boolean confirmSky12mPromoSwitch = false;
					
					if(variant == 12) {
						// For variant 12 this is the same checkbox as checkBox, so its flag is
						// true whenever this point is reached. The promo flag comes from a
						// separate checkbox, and other variants report false for both flags.
						final CheckBox confirmSkyPayBill = CheckBox.class.cast( content.findViewById( R.id.purchase_dialog_checkbox2 ));
						confirmSkyPayBillSwitch = confirmSkyPayBill.isChecked();
						
						final CheckBox confirmSky12mPromo = CheckBox.class.cast( content.findViewById( R.id.sky_promo_confirmation_checkbox2 ));
						confirmSky12mPromoSwitch = confirmSky12mPromo.isChecked();
					}
					
					// The listener is notified before the dialog is dismissed.
					listener.onDialogAccepted(variant, confirmSkyPayBillSwitch, confirmSky12mPromoSwitch);
					dismiss();
				}
			}
		});
		
		content.findViewById( R.id.purchase_dialog_close ).setOnClickListener( new View.OnClickListener() { 
			
			@Override
			public void onClick( final View view ) {

				// Here the order is reversed: the dialog is dismissed first, then the listener is
				// told about the cancel.
				dismiss();
				listener.onDialogCancelled();
			}});
		
		// A plain Dialog with a translucent, title-less theme hosts the custom layout instead of
		// an AlertDialog frame.
		final Dialog dialog = new Dialog( getActivity(), android.R.style.Theme_Translucent_NoTitleBar );
		dialog.setContentView( content );
		
		return dialog;
	}
}
