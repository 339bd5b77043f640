/*
 * Shows an artist's Twitter timeline as a list, with a follow button and a context menu for each
 * tweet. onCreate starts a background fetch of the timeline and profile image; when it finishes,
 * the adapter is set and a second background task checks whether the authorized account already
 * follows the artist, which hides or shows the follow button. Opening the menu on a tweet rebuilds
 * the link, user and hashtag lists that the selection handlers index into. Follow and retweet need
 * authorization; without it the login activity runs first and onActivityResult resumes the pending
 * action.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.adapters.TwitterStatusAdapter;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.utils.TwitterTextHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import twitter4j.IDs;
import twitter4j.ProfileImage;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterActivity extends BaseListTabChildActivity {

	/**
	 * Request codes for the login activity; onActivityResult matches them to decide whether to
	 * resume a follow or a retweet.
	 */
	private static final int TWITTER_FOLLOW_REQUEST = 0;
	private static final int TWITTER_RETWEET_REQUEST = 1;

	/**
	 * Menu group ids that onContextItemSelected dispatches on, so each must be distinct.
	 */
	private static final int CONTEXT_GROUP = 1;
	private static final int LINK_GROUP = 2;
	private static final int USER_GROUP = 3;
	private static final int HASH_TAG_GROUP = 4;

	/**
	 * Item ids inside CONTEXT_GROUP only; the link, user and hashtag handlers read their own item
	 * ids as positions in the extracted lists.
	 */
	private static final int COPY_CLIPBOARD_ITEM = 1;
	private static final int RETWEET_ITEM = 2;
	private static final int OPEN_ITEM = 3;

	// Logging
	private static final String TAG = "TwitterActivity";

	/**
	 * Shown while the timeline loads and built in onCreateDialog.
	 */
	protected static final int PROGRESS_DIALOG = 0;

	/**
	 * Written on the background thread and read on the UI thread in setupListAdapter; it stays
	 * null if the first timeline fetch fails.
	 */
	private ResponseList tweets;
	private View followButton;
	private String artistTwitterName;
	/**
	 * Replaced each time a context menu is created, so they always describe the tweet whose menu
	 * is open.
	 */
	private List<String> tweetHashTags = new ArrayList<String>();
	private List<String> tweetLinks = new ArrayList<String>();
	private List<String> tweetUsers = new ArrayList<String>();
	/**
	 * Profile image passed to the adapter; stays null if fetching or decoding it fails.
	 */
	private Bitmap thumbnail;
	/**
	 * Id of the tweet to retweet, kept while the login activity runs.
	 */
	private long retweetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_activity);

		setupViews();
		loadTweets();

		// Registering makes a long press open the context menu; onListItemClick opens the same
		// menu on a tap.
		registerForContextMenu(getListView());
	}

	private void setupViews() {
		followButton = findViewById(R.id.follow_button);
	}

	private void loadTweets() {
		// With a null or empty name nothing is fetched, so the list stays empty and the follow
		// check never runs.
		if (artistHasTwitterAccount())
			loadArtistTweets(getArtistTwitterName());
	}

	private boolean artistHasTwitterAccount() {
		return !Strings.isNullOrEmpty(getArtistTwitterName());
	}

	public String getArtistTwitterName() {
		// Cached only once non-null, so a null name is looked up again on every call.
		if (artistTwitterName == null) {
			artistTwitterName = getActivityHelper().getApplication()
					.getArtistTwitterName();
			Log.v(TAG, "Artist twitter name: " + artistTwitterName);
		}

		return artistTwitterName;
	}

	public void loadArtistTweets(final String name) {
		// Dismissed in onPostExecute whether or not the fetch succeeded.
		showDialog(PROGRESS_DIALOG);

		new AsyncTask<String, Void, ResponseList>() {

			@Override
			protected ResponseList doInBackground(String... param) {

				String screenName = param[0];
				Twitter twitter = getActivityHelper().getTwitter();
				URL url = null;

				try {
					Log.v(TAG, "Loading timeline for " + screenName);
					// The timeline is stored before the image is requested, so an image failure
					// still leaves the tweets listed, just with a null thumbnail.
					tweets = twitter.getUserTimeline(screenName);
					final ProfileImage image = twitter.getProfileImage(screenName, ProfileImage.NORMAL);
					url = new URL(image.getURL());

					Log.v(TAG, "Getting profile image from " + url.toString());
					InputStream content = (InputStream)url.getContent();
					thumbnail = BitmapFactory.decodeStream(content);
					content.close();

					Log.v(TAG, "Finished getting user timeline");
				} catch (TwitterException e) {
					Log.e(TAG, "Failed to get tweets for " + screenName);
					e.printStackTrace();
				} catch (MalformedURLException e) {
					Log.e(TAG, "Failed to find profile image at " + url);
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, "Failed to create profile image");
					e.printStackTrace();
				}

				return tweets;
			}

			@Override
			protected void onPostExecute(ResponseList result) {
				// Reads the tweets and thumbnail fields rather than the result argument.
				getActivityHelper().dismissDialog(PROGRESS_DIALOG);
				setupListAdapter();
				// The follow check runs only after the timeline task has finished.
				setupFollowButton();
			}
		}.execute(name);
	}

	protected void setupListAdapter() {
		if (tweets != null) {
			setListAdapter(new TwitterStatusAdapter(this, R.layout.twitter_status, tweets, thumbnail));
		}
	}

	protected void setupFollowButton() {
		// find out if I follow them

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... param) {

				// Unauthorized counts as not following, so the button stays visible and clicking
				// it leads to login.
				if (!getActivityHelper().isTwitterAuthorized()) {
					return false;
				} else {
					Twitter twitter = getActivityHelper().getTwitter();
					IDs ids = null;
					// Cursor -1 asks for the first page of friend ids, and each page's next cursor
					// is followed until it is 0. With two pages the requests use -1, then the
					// second page's cursor, and stop when that page reports 0.
					long cursor = -1;
					long artistId = -1;
					do {
						try {
							// The artist's id is looked up once and reused for every page.
							if (artistId == -1)
								artistId = twitter.showUser(getArtistTwitterName()).getId();
							ids = twitter.getFriendsIDs(cursor);
							for (long id : ids.getIDs()) {
								if (id == artistId) {
									return true;
								}
							}
						} catch (TwitterException e) {
							Log.e(TAG, "Failed checking following status: " + e);
							// Any API error ends the search and reports not following.
							break;
						}
						cursor = ids.getNextCursor();
					} while (cursor != 0);
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				setFollowVisibility(result);
			}
		}.execute();
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The menu opens only for a non-null item.
		twitter4j.Status status = (twitter4j.Status)getListAdapter().getItem(position);
		if (status != null) {
			v.showContextMenu();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Tapped or long-pressed, the menu offers the items of the tweet it was opened on
		twitter4j.Status pressed = (twitter4j.Status)getListAdapter().getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
		// Each extractor gets a fresh iterator from the same tokenized text.
		Iterable<String> iter = TwitterTextHelper.tokenize(pressed.getText());
		tweetLinks = TwitterTextHelper.extractLinks(iter.iterator());
		tweetHashTags = TwitterTextHelper.extractHashTags(iter.iterator());
		tweetUsers = TwitterTextHelper.extractUsers(iter.iterator());

		AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/twitter/twitter_details");

		menu.setHeaderTitle(R.string.tweet_items);

		// add context options for tweet
		menu.add(CONTEXT_GROUP, COPY_CLIPBOARD_ITEM, 0, R.string.copy_to_clipboard);
		menu.add(CONTEXT_GROUP, RETWEET_ITEM, 0, R.string.retweet);
		menu.add(CONTEXT_GROUP, OPEN_ITEM, 0, R.string.open);

		// Links, users and hashtags each get their own group, which picks the handler when an item
		// is chosen.
		TwitterTextHelper.addItemsToContextMenu(menu, LINK_GROUP, tweetLinks);
		TwitterTextHelper.addItemsToContextMenu(menu, USER_GROUP, tweetUsers);
		TwitterTextHelper.addItemsToContextMenu(menu, HASH_TAG_GROUP, tweetHashTags);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/twitter/twitter_details/embedded_item");

		// Unknown groups return false so the selection is not consumed.
		switch (item.getGroupId()) {
		case CONTEXT_GROUP:
			onContextGroupSelected(item);
			break;

		case LINK_GROUP:
			onLinkGroupSelected(item);
			break;

		case USER_GROUP:
			onUserGroupSelected(item);
			break;

		case HASH_TAG_GROUP:
			onHashGroupSelected(item);
			break;

		default:
			return false;
		}

		return true;
	}

	private void onContextGroupSelected(MenuItem item) {
		// The menu info carries the list position of the tweet whose menu was opened.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final twitter4j.Status status = (twitter4j.Status)getListAdapter().getItem(info.position);

		switch(item.getItemId()) {

		case COPY_CLIPBOARD_ITEM:
			ClipboardManager cbm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			cbm.setText(status.getText());
			Toast.makeText(getApplicationContext(), "Copied item to clipboard", Toast.LENGTH_SHORT).show();
			break;

		case RETWEET_ITEM:
			retweet(status);
			break;

		case OPEN_ITEM:
			openTweet(status);
			break;
		}
	}

	private void onLinkGroupSelected(MenuItem item) {
		// The item id is used directly as an index into the links from the current menu.
		String url = tweetLinks.get(item.getItemId());
		Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(viewLink);
	}


	private void onUserGroupSelected(MenuItem item) {
		String user = tweetUsers.get(item.getItemId());
		String url = String.format("http://twitter.com/%s", user.substring(1));
		Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(viewLink);
	}

	private void onHashGroupSelected(MenuItem item) {
		String hashTag = tweetHashTags.get(item.getItemId());
		// Uri.encode escapes the leading '#', e.g. "#tour" becomes %23tour in the search path.
		String url = String.format("https://api.twitter.com/#!/search/%s", Uri.encode(hashTag));
		Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(viewLink);
	}

	private void openTweet(twitter4j.Status status) {
		// Builds the tweet's page from its author's screen name and its numeric id.
		String url = String.format("http://twitter.com/#!/%s/status/%d", status.getUser().getScreenName(), status.getId());
		Intent viewLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(viewLink);
	}

	private void retweet(twitter4j.Status status) {

		long statusId = status.getId();

		if (getActivityHelper().isTwitterAuthorized()) {
			retweet(statusId);
		} else {
			// Saved so onActivityResult can retweet after a successful login.
			retweetId = statusId;
			Intent twitterLoginIntent = new Intent(this, TwitterLoginActivity.class);
			startActivityForResult(twitterLoginIntent, TWITTER_RETWEET_REQUEST);
		}
	}

	private void retweet(final long statusId) {

		// A plain thread does the network call; results reach the user through explain, which
		// posts to the UI thread.
		Thread retweetStatus = new Thread( new Runnable() {

			public void run() {
				try {
					getActivityHelper().getTwitter().retweetStatus(statusId);
					explain(R.string.retweeted);
				} catch (TwitterException e) {
					explain(R.string.retweet_failed);
				}
			}
		});

		retweetStatus.start();
	}

	protected void explain(final int resId) {
		// Posting through runOnUiThread lets background threads call this.
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onFollowButtonClicked(View button) {
		// Follows at once when authorized; otherwise login runs first and onActivityResult calls
		// followArtist.
		if (getActivityHelper().isTwitterAuthorized()) {
			followArtist();
		} else {
			Intent twitterLoginIntent = new Intent(this, TwitterLoginActivity.class);
			startActivityForResult(twitterLoginIntent, TWITTER_FOLLOW_REQUEST);
		}
	}

	//////////////////////////////
	// Follow the artist //
	//////////////////////////////

	protected void followArtist() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					// Without a name nothing is requested and the result is false.
					if (artistHasTwitterAccount()) {
						getActivityHelper().getTwitter().createFriendship(getArtistTwitterName());
						return true;
					}
				} catch (TwitterException e) {
					Log.v(TAG, "Failed to follow: " + e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean isFollowing) {
				// Any failure leaves the button visible so the user can try again.
				setFollowVisibility(isFollowing);

				if (isFollowing) {
					
					String msg = getString(R.string.you_are_following) + " @" + getArtistTwitterName() ;
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}


	//////////////////////////////
	// Results from authorisation //
	//////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK shows the authentication-failed message, whichever
		// action was pending.
		switch (resultCode) {

		case RESULT_OK:
			switch (requestCode) {
			case TWITTER_FOLLOW_REQUEST:
				AnalyticsHelper.getInstance(this).trackEvent("social", "twitter", "follow");
				followArtist();
				break;
			case TWITTER_RETWEET_REQUEST:
				AnalyticsHelper.getInstance(this).trackEvent("social", "twitter", "retweet");
				retweet(retweetId);
				break;
			}			
			break;

		default:
			explain(R.string.twitter_authentication_failed);
			break;
		}
	}

	//////////////////////////
	// Visibility //
	//////////////////////////

	protected void setFollowVisibility(boolean isFollowing) {
		// Hidden while following, shown otherwise.
		followButton.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case PROGRESS_DIALOG:
			dialog = getActivityHelper().createProgressDialog(0, R.string.loading);
			break;
		}

		// Ids other than PROGRESS_DIALOG fall back to the superclass.
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		// Tracked on every resume, not only on first creation.
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/twitter");
		super.onResume();
	}
}
