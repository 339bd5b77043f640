package com.norbetro.artistapp.i149833.fragments;

import android.support.v4.app.FragmentTransaction;

/**
 * DialogFragment
 * 
 * The support DialogFragment that can also be shown after the activity's
 * state has been saved (e.g. from an activity result).
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

	public int show(FragmentTransaction transaction, String tag,
			boolean allowStateLoss) {
		if (!allowStateLoss) {
			return show(transaction, tag);
		}
		transaction.add(this, tag);
		return transaction.commitAllowingStateLoss();
	}
}
