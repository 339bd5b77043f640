/*
 * Supplies the filmstrip views for a list of photos. Each item is inflated from filmstrip_item
 * once and then reused when the gallery hands back a convertView. The photo's image URL, its
 * ImageView and its ProgressBar all go to the shared DrawableManager. When bindDrawable returns
 * true, the item shows background-colour placeholders and a visible spinner in the meantime.
 */
package com.norbetro.artistapp.i149833.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.Photoset;
import com.norbetro.artistapp.i149833.utils.DrawableManager;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<Photoset.Photo> {
    
    static final String TAG = "GalleryAdapter";
    
    int                 resource;
    ImageView.ScaleType scaleType;
    int                 progressResId;
    
    DrawableManager     drawableManager;
    
    
    public GalleryAdapter(Context context, List<Photoset.Photo> objects) {
        // Passing 0 as the resource has no effect on display, because getView inflates its own
        // layout and never calls the superclass version.
        super(context, 0, objects);
	    // The manager is obtained once per adapter and shared by every item view.
	    this.drawableManager = DrawableManager.getInstance(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v(TAG, "getView: position " + position);
        
        View v = convertView;
        
        if (v == null) {
            Log.v(TAG, "inflating view");
            v = LayoutInflater.from(getContext()).inflate(
                R.layout.filmstrip_item, parent, false);
            // A Gallery child needs Gallery.LayoutParams, and here each item is sized to match the
            // gallery's full width and height.
            v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        }
        
        Photoset.Photo photo = getItem(position);
        
        ImageView imageView = (ImageView) v.findViewById(R.id.image_photo);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // The log marks a true return as a fetch in progress. The placeholder colour and the
        // spinner are set on every such bind, so a recycled view does not keep showing the
        // previous photo.
        if (drawableManager.bindDrawable(photo.getImageUrl(), imageView, progressBar, true)) {
            Log.v(TAG, "Fetching");
            imageView.setBackgroundResource(R.color.photo_gallery_background);
            imageView.setImageResource(R.color.photo_gallery_background);
            progressBar.setVisibility(View.VISIBLE);
        }
        
        
        return v;
    }
}
