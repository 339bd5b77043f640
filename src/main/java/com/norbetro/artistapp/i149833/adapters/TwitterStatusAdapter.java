package com.norbetro.artistapp.i149833.adapters;
// SKELETON
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import twitter4j.ResponseList;
public class TwitterStatusAdapter extends ArrayAdapter<twitter4j.Status> {
	public TwitterStatusAdapter(Context context, int resource, ResponseList tweets, Bitmap thumbnail) { super(context, resource, tweets); }
}
