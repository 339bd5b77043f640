package com.norbetro.artistapp.i149833.fragments;
// SKELETON
import android.support.v4.app.FragmentTransaction;
public class DialogFragment extends android.support.v4.app.DialogFragment {
	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) { return show(transaction, tag); }
}
