/*
 * Tests the Twitter tab of the News screen against the server's Twitter side: the listed tweets
 * and their long-press menu, and following and retweeting, which both ask for a login first. A
 * login takes the for-result intent the Twitter screen started, builds TwitterLoginActivity from
 * it, fills the form and taps Log in; handResult then delivers that screen's result code and
 * intent back. The server's follows, retweets and requests confirm what reached it.
 */
package com.norbetro.artistapp.i149833;

import static com.norbetro.artistapp.i149833.AppTestSupport.await;
import static com.norbetro.artistapp.i149833.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.activities.NewsActivity;
import com.norbetro.artistapp.i149833.activities.TwitterActivity;
import com.norbetro.artistapp.i149833.activities.TwitterLoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/** Opens the Twitter tab's screen as the News screen's tab host would, and waits for the tweets. */
	private TwitterActivity openTwitter() {
		// Connects on every call, including a second open in the same test.
		AppTestSupport.connect();
		final TwitterActivity twitter = AppTestSupport.openTab(NewsActivity.class, "twitter_tab", TwitterActivity.class).get();
		await(() -> twitter.getListAdapter() != null);
		return twitter;
	}

	/** Fills in the login screen that the Twitter screen asked for and taps Log in; returns its result. */
	private TwitterLoginActivity login(TwitterActivity twitter, String password, boolean agree) {
		ShadowActivity.IntentForResult request = shadowOf(twitter).getNextStartedActivityForResult();
		// Fails here if the pending request isn't for the login screen.
		assertEquals(TwitterLoginActivity.class.getName(), request.intent.getComponent().getClassName());
		final TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("norbefan");
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		((CheckBox) login.findViewById(R.id.twitter_login_checkbox)).setChecked(agree);
		login.findViewById(R.id.twitter_login_button).performClick();
		// Only a login with the box ticked is waited on to finish; an unticked one is expected not
		// to proceed.
		if (agree) {
			await(() -> login.isFinishing());
		}
		return login;
	}

	private void handResult(TwitterActivity twitter, TwitterLoginActivity login) {
		// The login's own intent serves as the request being answered.
		shadowOf(twitter).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void listsTheArtistsTweetsWithTheProfilePicture() {
		TwitterActivity twitter = openTwitter();
		ListView list = twitter.getListView();
		// Expects exactly three rows, the first with the tour tweet's text and a loaded profile
		// bitmap.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tickets for the autumn tour are on sale http://norbetro.example/shows #tour with @crystalballroom",
				((TextView) row.findViewById(R.id.tweet_text)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.profile_image)).getDrawable()).getBitmap());

		// a tap on one tweet, then a long press on another: the menu offers the pressed tweet's items
		shadowOf(list).performItemClick(1);
		list.getChildAt(0).performLongClick();
		// The link, mention and hashtag entries follow the three fixed items, in the order they
		// appear in that tweet's text.
		assertEquals(Arrays.asList("Copy to clipboard", "Retweet", "Open", "http://norbetro.example/shows", "@crystalballroom", "#tour"),
				AppTestSupport.menuTitles());
	}

	@Test
	public void followAsksForALoginThenFollowsTheArtist() {
		TwitterActivity twitter = openTwitter();
		final View follow = twitter.findViewById(R.id.follow_button);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();

		TwitterLoginActivity login = login(twitter, "letmein", true);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		handResult(twitter, login);
		// Server follows are recorded as follower->followed.
		await(() -> server().twitter().follows.contains("norbefan->norbetro"));
		await(() -> follow.getVisibility() == View.GONE);

		// the next time, the fan already follows the artist
		final TwitterActivity again = openTwitter();
		await(() -> again.findViewById(R.id.follow_button).getVisibility() == View.GONE);
	}

	@Test
	public void retweetAsksForALoginThenRetweets() {
		TwitterActivity twitter = openTwitter();
		ListView list = twitter.getListView();
		shadowOf(list).performItemClick(1);
		// A tap opens the tweet's menu as an AlertDialog; its Retweet item asks for a login.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu.getListView()).clickFirstItemContainingText("Retweet");
		// The id of tweet 1, the one tapped, is what the server must record as retweeted.
		final long id = ((twitter4j.Status) list.getAdapter().getItem(1)).getId();

		handResult(twitter, login(twitter, "letmein", true));
		await(() -> server().twitter().retweets.contains(id));
	}

	@Test
	public void loginIsRefusedWithoutTheTermsAndFailsWithAWrongPassword() {
		TwitterActivity twitter = openTwitter();
		int requests = server().twitter().requests.size();
		twitter.findViewById(R.id.follow_button).performClick();

		login(twitter, "letmein", false);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first, then an unchanged request count shows the unticked login sent nothing.
		assertEquals(requests, server().twitter().requests.size());

		twitter.findViewById(R.id.follow_button).performClick();
		TwitterLoginActivity login = login(twitter, "wrong", true);
		assertNotEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A failed login returns a result other than RESULT_OK with a non-empty errorString extra.
		assertTrue(shadowOf(login).getResultIntent().getStringExtra("errorString").length() > 0);
	}
}
