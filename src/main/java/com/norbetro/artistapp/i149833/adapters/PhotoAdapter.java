package com.norbetro.artistapp.i149833.adapters;
// SKELETON
import android.content.Context;
import android.widget.ArrayAdapter;
import java.util.List;
public class PhotoAdapter extends ArrayAdapter<String> {
	public PhotoAdapter(Context context, int resource, List<String> urls) { super(context, resource, urls); }
}
