/*
 * Shows a picked photo file at half size in a dialog and passes the user's choice to the hosting
 * PhotoGalleryActivity: submit hands the file to onPhotoConfirmedClick, pick again calls
 * onPhotoRepickClick, and cancel only closes the dialog. The file is carried in the fragment
 * arguments rather than a field, so it is still available when the fragment is re-created. Both
 * callbacks cast the host activity, so this dialog must be shown from a PhotoGalleryActivity.
 */
package com.norbetro.artistapp.i149833.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.activities.PhotoGalleryActivity;

import java.io.File;

public class ConfirmPhotoDialogFragment extends DialogFragment {
	public static DialogFragment newInstance(File photoFile) {
    	DialogFragment f = new ConfirmPhotoDialogFragment();
    	Bundle args = new Bundle();
    	// This key must match the one read back in onCreateDialog.
    	args.putSerializable("photo_file", photoFile);
    	f.setArguments(args);
    	return f;
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final File photoFile = (File) getArguments().getSerializable("photo_file");
		
		View confirmLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_photo, null);
		ImageView imagePhoto = (ImageView) confirmLayout.findViewById(R.id.image_photo);
		
		// The full file is decoded first and scaled afterwards, so memory use follows the original
		// resolution.
		Bitmap bm = BitmapFactory.decodeFile(photoFile.getPath());
		float scaleFactor = 0.5f;
		// Adding 0.5 before truncating rounds to the nearest pixel: a width of 1001 gives 500.5 +
		// 0.5 = 501, and 1000 gives 500.5, which becomes 500.
		int newWidth = (int)((bm.getWidth() * scaleFactor) + 0.5f);
		int newHeight = (int)((bm.getHeight() * scaleFactor) + 0.5f);
		// false turns off bilinear filtering for the downscale.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
		
		imagePhoto.setImageBitmap(scaledBitmap);
		
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.submit_this_photo)
                .setView(confirmLayout)
                .setPositiveButton(R.string.submit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((PhotoGalleryActivity)getActivity()).onPhotoConfirmedClick(photoFile);
                        }
                    }
                )
                .setNeutralButton(R.string.pick_again,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // User chose to pick again, so present the photo options again
                        	((PhotoGalleryActivity)getActivity()).onPhotoRepickClick();
                        }
                    }
                )
                .setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        // No work is needed here because AlertDialog dismisses itself after any
                        // button is pressed.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // User clicked cancel, so nothing happens and the dialog closes
                        }
                    }
                )
                .create();
    }
}
