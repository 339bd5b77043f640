/*
 * Lists the artist's blog entries. On creation it starts a request whose callbacks show and
 * dismiss a progress dialog. The returned entries are sorted by NewsItem.sortEntriesByDate and
 * each row shows a title and a date. A tap stores the chosen post in selectedPost and shows one
 * post dialog, which onPrepareDialog refills each time it opens.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.api.tasks.GetBlogEntriesApiTask;
import com.norbetro.artistapp.i149833.models.BlogPost;
import com.norbetro.artistapp.i149833.models.NewsItem;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the artist's blog entries, newest first; a tap shows the entry
 */
public class BlogActivity extends BaseListTabChildActivity implements
		GetBlogEntriesApiTask.GetBlogEntriesApiDelegate {
	
	static final int PROGRESS_DIALOG = 0;
	static final int BLOG_POST_DIALOG = 1;
	
	/**
	 * Set by each tap just before showDialog, and read in onPrepareDialog, so the dialog always
	 * shows the latest tapped post.
	 */
	private BlogPost selectedPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_activity);
		
		new GetBlogEntriesApiTask(this).execute(getActivityHelper().getArtistId(), null, this);
	}

	public void getEntriesStarted() {
		showDialog(PROGRESS_DIALOG);
	}

	public void getEntriesFinished(NewsItem entries) {
		getActivityHelper().dismissDialog(PROGRESS_DIALOG);
		
		// A null result gives an empty list instead of calling the sort.
		List<BlogPost> posts = entries != null ? NewsItem.sortEntriesByDate(entries.getEntries()) : new ArrayList<BlogPost>();
		setListAdapter(new BlogAdapter(this, posts));
	}

	public void getEntriesCancelled() {
		getActivityHelper().dismissDialog(PROGRESS_DIALOG);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedPost = (BlogPost) getListAdapter().getItem(position);
		// A tap opens the post in a dialog on this screen and does not start a new activity.
		showDialog(BLOG_POST_DIALOG);
	}
	
	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/blog");
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			return getActivityHelper().createProgressDialog(0, R.string.loading);
			
		case BLOG_POST_DIALOG:
			// The dialog is built once with only the post layout, and the text is filled in later.
			Dialog dialog = new Dialog(this);
			dialog.setTitle(R.string.blog_post);
			dialog.setContentView(R.layout.blog_post_activity);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onPrepareDialog runs on every showDialog call, after onCreateDialog on the first one, so
		// the title and body follow each tap.
		if (id == BLOG_POST_DIALOG) {
			((TextView) dialog.findViewById(R.id.blog_post_title_text)).setText(selectedPost.getTitle());
			((TextView) dialog.findViewById(R.id.blog_post_body_text)).setText(selectedPost.getBody());
		}
	}
	
	/**
	 * A row for each entry: its title and date
	 */
	static class BlogAdapter extends ArrayAdapter<BlogPost> {
		
		public BlogAdapter(Context context, List<BlogPost> posts) {
			super(context, R.layout.blog_list_item, posts);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused, and a new one is inflated only when none is given. Passing
			// false keeps the row out of the parent, which the list attaches itself.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.blog_list_item, parent, false);
			}
			
			// The date uses the device's date format from DateFormat.getDateFormat, so the same
			// post can read differently on different locales.
			BlogPost post = getItem(position);
			((TextView) v.findViewById(R.id.news_title)).setText(post.getTitle());
			((TextView) v.findViewById(R.id.news_date)).setText(DateFormat.getDateFormat(getContext()).format(post.getCreatedAtDate()));
			
			return v;
		}
	}
}
