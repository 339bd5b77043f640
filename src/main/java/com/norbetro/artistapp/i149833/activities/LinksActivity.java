/*
 * Lists the artist's links. On creation it requests them, and the callbacks show and dismiss a
 * progress dialog. The result, or an empty list when it is null, goes to an adapter. Each row
 * shows the link's website name and an icon looked up from that name. A tap opens the link's URL
 * through an ACTION_VIEW intent.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistLinksApiTask;
import com.norbetro.artistapp.i149833.models.Links;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the artist's links; a tap opens one
 */
public class LinksActivity extends BaseListTabChildActivity implements
		GetArtistLinksApiTask.GetArtistLinksApiDelegate {
	
	static final int PROGRESS_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.links_activity);
		
		// The arguments are the artist id, null and this activity, which also receives the
		// callbacks.
		new GetArtistLinksApiTask(this).execute(getActivityHelper().getArtistId(), null, this);
	}

	public void getArtistLinksStarted() {
		showDialog(PROGRESS_DIALOG);
	}

	public void getArtistLinksFinished(Links links) {
		getActivityHelper().dismissDialog(PROGRESS_DIALOG);
		
		// A null result, as from a failed request, shows an empty list rather than failing.
		List<Links.Link> list = links != null ? links.getLinks() : new ArrayList<Links.Link>();
		setListAdapter(new LinkAdapter(this, list));
	}

	public void getArtistLinksCancelled() {
		// A cancelled request only removes the dialog, and no adapter is set.
		getActivityHelper().dismissDialog(PROGRESS_DIALOG);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Links.Link link = (Links.Link) getListAdapter().getItem(position);
		// With ACTION_VIEW, the system chooses the app for the URL, for example a browser for an
		// http address.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
	}
	
	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/band_info/links");
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == PROGRESS_DIALOG) {
			return getActivityHelper().createProgressDialog(0, R.string.loading);
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * A row for each link: the site's icon and name
	 */
	static class LinkAdapter extends ArrayAdapter<Links.Link> {
		
		public LinkAdapter(Context context, List<Links.Link> links) {
			super(context, R.layout.links_list_item, links);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused, and a new one is inflated only when none is given. Passing
			// false leaves attaching the row to the list.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.links_list_item, parent, false);
			}
			
			Links.Link link = getItem(position);
			((ImageView) v.findViewById(R.id.link_icon)).setImageResource(Links.getLinkImageResource(link.getWebsite()));
			((TextView) v.findViewById(R.id.link_text)).setText(link.getWebsite());
			
			return v;
		}
	}
}
