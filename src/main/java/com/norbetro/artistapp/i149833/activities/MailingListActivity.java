/*
 * Signs a fan up for the mailing list. onJoinClicked trims the entered address and rejects an
 * empty one or one that fails the platform email pattern, with a dialog for each case. Only a
 * valid address is posted, together with the artist id and the mobile application id. The returned
 * status string picks a thanks, an already-a-fan or an error dialog.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.api.tasks.PostFanReachApiTask;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

/**
 * Joins the artist's mailing list with the email address the fan enters.
 */
public class MailingListActivity extends BaseTabChildActivity implements
		PostFanReachApiTask.PostFanReachApiDelegate {

	/**
	 * Dialog ids, each built in onCreateDialog.
	 */
	static final int REGISTERING_DIALOG = 0;
	static final int EMPTY_EMAIL_DIALOG = 1;
	static final int INVALID_EMAIL_DIALOG = 2;
	static final int THANKS_DIALOG = 3;
	static final int ALREADY_A_FAN_DIALOG = 4;
	static final int ERROR_DIALOG = 5;

	/**
	 * Status values that fanReachFinished compares against the task's result.
	 */
	private static final String INSERTED = "inserted";
	private static final String DUPLICATE = "duplicate";

	private EditText emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailing_list_activity);

		emailText = (EditText) findViewById(R.id.email_edit_text);
	}

	public void onJoinClicked(View button) {
		// Trimming means an address of only spaces counts as empty.
		String email = emailText.getText().toString().trim();

		if (Strings.isNullOrEmpty(email)) {
			showDialog(EMPTY_EMAIL_DIALOG);
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showDialog(INVALID_EMAIL_DIALOG);
		} else {
			// The numeric application id is sent as a string key.
			String mobileApplicationKey = String.valueOf(NorbeTroApi.getInstance().getMobileApplicationId());
			new PostFanReachApiTask(this).execute(getActivityHelper().getArtistId(), mobileApplicationKey, email);
		}
	}

	public void fanReachStarted() {
		showDialog(REGISTERING_DIALOG);
	}

	public void fanReachFinished(String insertionStatus) {
		getActivityHelper().dismissDialog(REGISTERING_DIALOG);

		// The constant is on the left of equals, so a null status falls through to the error
		// dialog.
		if (INSERTED.equals(insertionStatus)) {
			showDialog(THANKS_DIALOG);
		} else if (DUPLICATE.equals(insertionStatus)) {
			showDialog(ALREADY_A_FAN_DIALOG);
		} else {
			showDialog(ERROR_DIALOG);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Stays null for ids not handled here, which then go to the superclass.
		Dialog dialog = null;

		switch (id) {
		case REGISTERING_DIALOG:
			dialog = getActivityHelper().createProgressDialog(0, R.string.registering_for_mailing_list);
			break;
		case EMPTY_EMAIL_DIALOG:
			dialog = getActivityHelper().getApplication().createDialog(this, R.string.oops_bang, R.string.enter_an_email_address);
			break;
		case INVALID_EMAIL_DIALOG:
			dialog = getActivityHelper().getApplication().createDialog(this, R.string.please_check_your_email, R.string.enter_valid_email_address);
			break;
		case THANKS_DIALOG:
			dialog = getActivityHelper().getApplication().createDialog(this, R.string.success_bang, R.string.thanks_for_being_a_fan);
			break;
		case ALREADY_A_FAN_DIALOG:
			dialog = getActivityHelper().getApplication().createDialog(this, R.string.success_bang, R.string.you_are_already_a_fan);
			break;
		case ERROR_DIALOG:
			dialog = getActivityHelper().getApplication().createDialog(this, R.string.error, R.string.server_unavailable);
			break;
		}

		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/social/mailing_list");
		super.onResume();
	}
}
