/*
 * Shows an artist's photo thumbnails in a grid and lets fans submit their own photos. Thumbnails
 * come from the launching intent's "thumbnailUrls" extra or, failing that, from
 * GetArtistPhotosApiTask, whose photoset is stored on the application so that a tapped thumbnail
 * can open FilmstripActivity at that index. Submitting opens PhotoDialog. A camera capture writes
 * to FanPic.png in the external cache directory and is uploaded at once, while a gallery pick
 * first goes through ConfirmPhotoDialogFragment. Uploads run through PostFanPhotoApiTask under a
 * progress dialog, with analytics events for start, success, error and cancel.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.adapters.PhotoAdapter;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistPhotosApiTask;
import com.norbetro.artistapp.i149833.api.tasks.PostFanPhotoApiTask;
import com.norbetro.artistapp.i149833.fragments.ConfirmPhotoDialogFragment;
import com.norbetro.artistapp.i149833.fragments.DialogFragment;
import com.norbetro.artistapp.i149833.models.Photoset;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.utils.ExternalStorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends BaseTabChildActivity {

    final static String TAG = "PhotoGalleryActivity";

    /**
     * Ids for the managed dialogs built in onCreateDialog; both map to progress dialogs and differ
     * only in their message.
     */
    static final int PROGRESS_DIALOG = 0;
    static final int SUBMIT_PHOTO_DIALOG = 1;

    /**
     * Request codes matched in onActivityResult after masking to the low 16 bits; they share
     * values with the dialog ids but are a separate namespace.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int GALLERY_REQUEST = 2;
    /**
     * Shared by the camera intent in PhotoDialog and the CAMERA_REQUEST result handler, so both
     * resolve the same file in the cache directory.
     */
    final static String ImageFileName = "FanPic.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery_activity);
        setupViews();
    }

    private void setupViews() {
        // A non-null extra, even an empty list, skips the network fetch entirely.
        List<String> thumbnails = getThumbnails();
        if (thumbnails != null) {
            setupAdapter(thumbnails);
        } else {
            fetchPhotos();
        }
    }

    private void setupAdapter(List<String> thumbnails) {
        // Guards the adapter against a null list; the fetch callback substitutes an empty list
        // when no photoset came back.
        Preconditions.checkState(thumbnails != null);

        GridView photos = (GridView) findViewById(R.id.photo_grid);
        PhotoAdapter adapter = new PhotoAdapter(this, 0, thumbnails);
        photos.setAdapter(adapter);

        photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is used as the photo index in the stored photoset, so the
                // thumbnail list and photoset must share order.
                startFilmstripActivity(position);
            }
        });
    }

    private List<String> getThumbnails() {
        return getIntent()
                .getStringArrayListExtra("thumbnailUrls");
    }

    private void fetchPhotos() {
        // A missing extra counts as true; when it is false no adapter is ever set and the grid
        // stays empty.
        boolean shouldGetPhotos = getIntent()
                .getBooleanExtra("shouldGetPhotos", true);
        if (shouldGetPhotos) {
            showDialog(PROGRESS_DIALOG);
            new GetArtistPhotosApiTask(new GetArtistPhotosApiTask.GetArtistPhotosApiDelegate() {

                @Override
                public void getArtistPhotosStarted() {
                }

                @Override
                public void getArtistPhotosCancelled() {
                }

                @Override
                public void getArtistPhotosFinished(Photoset photos) {
                    getActivityHelper().dismissDialog(PROGRESS_DIALOG);
                    // A null photoset still gets an adapter over an empty list, and the progress
                    // dialog is dismissed first in either case.
                    setupAdapter(photos != null ? photos.getThumbnailUrls() : new ArrayList<String>());
                    // Kept on the application because startFilmstripActivity reads it from there
                    // rather than from this activity.
                    getActivityHelper().getApplication().setPhotoset(photos);
                }

            }).execute(getActivityHelper().getArtistId(), null, this);
        }
    }

    protected void startFilmstripActivity(int position) {
        Intent filmstrip = new Intent(this, FilmstripActivity.class);
        filmstrip.putExtra("startPhotoIndex", position);
        // When thumbnails arrived via the intent no fetch ran here, so this passes whatever
        // photoset the application already holds.
        filmstrip.putExtra("photoset", getActivityHelper().getApplication()
                .getPhotoset());
        startActivity(filmstrip);
    }

    @Override
    protected void onResume() {
        // Logged on every resume, including returns from the camera, the gallery chooser or the
        // filmstrip.
        AnalyticsHelper.getInstance(this).trackPageView("homescreen/photos_and_videos/photos");
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only read when id is one of the two progress dialogs; any other id goes to the
        // superclass. Example: id 1 gives R.string.submitting_photo.
        int messageId = 0;

        if (id == PROGRESS_DIALOG) {
            messageId = R.string.loading;
        } else if (id == SUBMIT_PHOTO_DIALOG) {
            messageId = R.string.submitting_photo;
        }

        return (id == PROGRESS_DIALOG || id == SUBMIT_PHOTO_DIALOG)
                ? getActivityHelper().createProgressDialog(0, messageId)
                : super.onCreateDialog(id);
    }

    public void onSubmitPhotoClick(View v) {
        AnalyticsHelper tracker = AnalyticsHelper.getInstance(this);
        // Opens the upload funnel; the later success, error and cancel events use the same
        // "photos"/"upload" category and action.
        tracker.trackEvent("photos", "upload", "start");

        DialogFragment photoDialog = PhotoDialog.newInstance();
        photoDialog.show(getSupportFragmentManager().beginTransaction(), "submit_dialog", true);
    }

    protected void startGalleryRequestActivity() {
        Intent getPhotoFromGalleryIntent = new Intent();

        getPhotoFromGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        getPhotoFromGalleryIntent.setType("image/*");
        // Restricts the chooser to content already on the device, since the result is turned into
        // a local File path.
        getPhotoFromGalleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        startActivityForResult(Intent.createChooser(getPhotoFromGalleryIntent,
                getString(R.string.select_photo)), GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests started from a fragment carry extra bits above the low 16
        int maskedRequest = requestCode & 0xffff;

        // Non-OK results are ignored for every request code. Masking example: a CAMERA_REQUEST
        // result routed through a fragment can arrive as 0x10001, and 0x10001 & 0xffff gives 1.
        if (resultCode == RESULT_OK) {
            switch (maskedRequest) {
                case CAMERA_REQUEST:
                    try {
                        // The camera wrote its output to this same cache file, so the result
                        // intent is not read here.
                        File f = getTempFile(ImageFileName);
                        // Camera captures skip the confirmation dialog and upload immediately.
                        uploadPhoto(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case GALLERY_REQUEST:
                    Uri imagePath = data.getData();
                    // Prefers the MediaStore file path; URIs lacking the DATA column or returning
                    // no row yield null.
                    String path = getMediaPath(imagePath);
                    Log.v(TAG, "Gallery media path: " + path);
                    if (Strings.isNullOrEmpty(path)) {
                        // Falls back to the URI's own path component.
                        path = imagePath.getPath();
                        Log.v(TAG, "Gallery path: " + path);
                    }
                    // Gallery picks go through a confirmation dialog instead of uploading
                    // directly.
                    confirmPhoto(new File(path));
                    break;
                default:
                    // The masked code is passed on, so the superclass sees the value the switch
                    // tested.
                    super.onActivityResult(maskedRequest, resultCode, data);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Builds the path under the cache directory without creating the file; a null directory
     * becomes FileNotFoundException so callers share one failure path.
     */
    private File getTempFile(String tempName) throws FileNotFoundException {
        Preconditions.checkState(tempName != null);

        final File cacheDir =
                ExternalStorageHelper.getCacheDir(this);

        if (cacheDir == null)
            throw new FileNotFoundException();

        return new File(cacheDir, tempName);
    }

    public String getMediaPath(Uri uri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // Projects only the DATA column; once the cursor is non-null it is closed on every branch.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // column_index is -1 when the provider lacks the column, and moveToFirst fails on an
            // empty result; either leaves result null.
            if (column_index >= 0 && cursor.moveToFirst())
                result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    private void uploadPhoto(File file) {
        showDialog(SUBMIT_PHOTO_DIALOG);
        // Both listener branches dismiss the submit dialog shown just above before toasting.
        new PostFanPhotoApiTask(this,
                getActivityHelper().getArtistId(),
                file,
                new PostFanPhotoApiTask.OnPhotoUploadedListener() {
                    @Override
                    public void onSuccess() {
                        AnalyticsHelper.getInstance(getBaseContext()).trackEvent("photos", "upload", "success");
                        getActivityHelper().dismissDialog(SUBMIT_PHOTO_DIALOG);
                        Toast.makeText(getBaseContext(), R.string.photo_submitted, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onError(String message) {
                        AnalyticsHelper.getInstance(getBaseContext()).trackEvent("photos", "upload", "error");
                        getActivityHelper().dismissDialog(SUBMIT_PHOTO_DIALOG);

                        // The task's message is appended after " - " only when non-empty, so null
                        // or "" leaves the resource text alone.
                        String errorMessage = getBaseContext().getString(R.string.photo_upload_failed);
                        if (!Strings.isNullOrEmpty(message))
                            errorMessage += " - " + message;

                        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG)
                                .show();
                    }
                }).execute();
    }

    private void confirmPhoto(File photoFile) {
        DialogFragment confirmPhotoDialog = ConfirmPhotoDialogFragment.newInstance(photoFile);
        confirmPhotoDialog.show(getSupportFragmentManager().beginTransaction(),
                "cancel_dialog", true);
    }

    /**
     * Uploads the confirmed file through the same path camera captures use.
     */
    public void onPhotoConfirmedClick(File photoFile) {
        uploadPhoto(photoFile);
    }

    public void onPhotoRepickClick() {
        // Reopens the gallery chooser, so the pick and confirm cycle can repeat.
        startGalleryRequestActivity();
    }

    /**
     * Dialog that lets the user either take a new photo or pick one from the gallery.
     */
    public static class PhotoDialog extends com.norbetro.artistapp.i149833.fragments.DialogFragment {
        public static PhotoDialog newInstance() {
            return new PhotoDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The buttons split the flows: take photo starts the camera from this fragment, select
            // photo hands off to the activity's gallery chooser.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.select_or_take_photo)
                    .setPositiveButton(R.string.take_photo,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        File f = getTempFile(ImageFileName);
                                        Uri uri = Uri.fromFile(f);
                                        // Tells the camera app to write the full image to this
                                        // file URI; the activity re-resolves the same name later
                                        // to upload it.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        // Started from the fragment, so the code comes back to the
                                        // activity with extra high bits, which onActivityResult
                                        // masks off.
                                        startActivityForResult(intent, CAMERA_REQUEST);
                                    } catch (FileNotFoundException e) {
                                        // Without a cache directory no camera is launched and only
                                        // this log line records it.
                                        Log.e(TAG, "can't find " + ImageFileName);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.select_photo,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ((PhotoGalleryActivity) getActivity()).startGalleryRequestActivity();
                                }
                            }
                    )
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(android.content.DialogInterface dialog) {
                            // Fires on back or outside-tap cancels, not on either button press.
                            AnalyticsHelper.getInstance(getActivity()).trackEvent("photos", "upload", "cancel");
                        }
                    })
                    .create();
        }

        /**
         * Mirrors the activity's getTempFile with the host activity as context, so camera output
         * and upload resolve the same path.
         */
        private File getTempFile(String tempName) throws FileNotFoundException {
            Preconditions.checkState(tempName != null);
            File cacheDir = ExternalStorageHelper.getCacheDir(getActivity());
            if (cacheDir == null) {
                throw new FileNotFoundException();
            }
            return new File(cacheDir, tempName);
        }
    }

}
