/*
 * Edits a user's sharing settings: a comma-separated list of email targets, typed by hand or added
 * from picked contacts, plus Twitter and Facebook authorization toggled by one button each.
 * onResume loads the user by the ID in the launching intent, hands it to both share objects, then
 * fills the views. onPause copies the typed emails back and saves the user. Both shares get a
 * runnable that reloads the views, so they can refresh the status labels. userItem is shared by
 * all these steps and stays null until the first onResume.
 */
package com.talronor.calories.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.share.BaseShare;
import com.talronor.calories.share.FacebookSdkShare;
import com.talronor.calories.share.TwitterShare;

public class EditSharingActivity extends CommonActivity {
	
	/**
	 * onActivityResult matches this code to recognise the contact picker's result.
	 */
	private static final int GET_CONTACT_REQUEST_CODE = 1;
	
	private UserItem userItem = null;
	
	private EditText emailEditText;
	
	private TwitterShare twitterShare;
	private TextView twitterStatusTextView;
	private Button twitterAuthorizeButton;
	
	private FacebookSdkShare facebookShare;
	private TextView facebookStatusTextView;
	private Button facebookAuthorizeButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.edit_sharing_activity, R.string.common_edit_sharing, "edit_sharing");
		
		// email stuff
		this.emailEditText = (EditText)findViewById(R.id.emailToEditText);
		
		Intent getContactsIntent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
		
		// Wires the contacts button to the picker intent under GET_CONTACT_REQUEST_CODE, the code
		// that onActivityResult checks.
		addStartActivityButton(R.id.contactsButton, GET_CONTACT_REQUEST_CODE, getContactsIntent);
		
		// twitter/facebook stuff
		this.twitterStatusTextView = (TextView)this.findViewById(R.id.twitterStatusTextView);
		this.twitterAuthorizeButton = (Button)findViewById(R.id.twitterAuthorizeButton);
		
		this.facebookStatusTextView = (TextView)this.findViewById(R.id.facebookStatusTextView);
		this.facebookAuthorizeButton = (Button)findViewById(R.id.facebookAuthorizeButton);
		
		// setup events
		this.twitterAuthorizeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The listeners read the share fields at click time, so it is enough that those
				// fields are set later in onCreate.
				handleAuthorizeClick(twitterAuthorizeButton, twitterShare);
			}
		});
		
		this.facebookAuthorizeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				handleAuthorizeClick(facebookAuthorizeButton, facebookShare);
			}
		});
		
		// share runnable
		Runnable shareRunnable = new Runnable(){
			public void run() {
				loadViews();
			}
		};
		
		// prepare shares
		this.twitterShare = new TwitterShare(this, shareRunnable);
		this.facebookShare = new FacebookSdkShare(this, shareRunnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Misc.NO_ID is the fallback when the intent carries no user ID.
		long userID = getLongIntentExtra(UserItem.USER_ID_DATA_NAME, Misc.NO_ID);
		userItem = getUser(userID);
		
		// Both shares receive the user before loadViews asks them whether they are authorized.
		twitterShare.onResume(userItem);
		facebookShare.onResume(userItem);
		
		loadViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// This must run before updateUser so that the typed email list is saved.
		unloadViews();
		updateUser(userItem);
	}
	
	/**
	 * An authorized share is unauthorized; otherwise authorization starts. The button labels are
	 * set only in loadViews.
	 */
	private void handleAuthorizeClick(Button authorizeButton, BaseShare baseShare) {
		if(baseShare.isAuthorized()) baseShare.unauthorize();
		else baseShare.authorize();
	}
	
	private void loadViews() {
		// This replaces the field's current text with the stored targets, including when a share
		// runs the runnable.
		this.emailEditText.setText(userItem.emailTargets);
		
		boolean twitterAuthorized = twitterShare.isAuthorized();
		this.twitterStatusTextView.setText(twitterAuthorized ? R.string.twitter_authorized : R.string.twitter_not_authorized);
		this.twitterAuthorizeButton.setText(twitterAuthorized ? R.string.common_unauthorize : R.string.common_authorize);
		
		boolean facebookAuthorized = facebookShare.isAuthorized();
		this.facebookStatusTextView.setText(facebookAuthorized ? R.string.facebook_authorized : R.string.facebook_not_authorized);
		this.facebookAuthorizeButton.setText(facebookAuthorized ? R.string.common_unauthorize : R.string.common_authorize);
		
	}
	
	private void unloadViews() {
		this.userItem.emailTargets = this.emailEditText.getText().toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		
		// A cancelled pick leaves the email targets unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case GET_CONTACT_REQUEST_CODE:
					Uri resultUri = resultIntent.getData();
					// managedQuery ties the cursor to the activity's lifecycle, so it is not
					// closed here.
					Cursor cursor = managedQuery(resultUri, null, null, null, null);
					
					// contact items
		        	String contactsEmails = this.userItem.emailTargets;
		        	
		        	// go through cursor
		        	cursor.moveToFirst();
		        	while(!cursor.isAfterLast()) {
		        		// primary email
		        		long emailContactID = cursor.getLong(cursor.getColumnIndexOrThrow(Contacts.People.PRIMARY_EMAIL_ID));
		        		String contactEmail = Misc.getContactEmail(this, emailContactID);
		        		
		        		// add to current string
		        		if(contactsEmails.length() > 0) contactsEmails += ",";
		        		contactsEmails += contactEmail;
		        		
		        		// next
		        		cursor.moveToNext();
		        	}
		        	
		        	// store back; onResume, which runs next, reloads the user from the database
		        	this.userItem.emailTargets = contactsEmails;
		        	updateUser(this.userItem);
					break;
			}
		}
	}

}
