/*
 * Base for the show-list tabs. On creation it shows a progress dialog and requests the artist's
 * shows in the mode a subclass names. When the request finishes, it loads the list layout, lets
 * the subclass's keepShows store the list and choose the rows, and fills an adapter. A tapped row
 * goes to the details screen as the serializable "show" extra.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.adapters.ShowAdapter;
import com.norbetro.artistapp.i149833.api.tasks.GetShowsApiTask;
import com.norbetro.artistapp.i149833.models.ShowList;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab listing the artist's shows of one mode ("upcoming" or "past"); a tap shows the show's details.
 */
public abstract class BaseShowListActivity extends BaseListTabChildActivity {

	static final int PROGRESS_DIALOG = 0;

	/** @return the mode of shows asked for */
	protected abstract String getMode();

	/**
	 * Keeps the received show list in the application
	 * @return the shows to list
	 */
	protected abstract List<ShowList.Show> keepShows(ShowList showList);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getShows();
	}

	private void getShows() {
		// The dialog is shown here, before the task runs, because getShowsStarted does nothing.
		showDialog(PROGRESS_DIALOG);
		new GetShowsApiTask(new GetShowsApiTask.GetShowsApiDelegate() {

			@Override
			public void getShowsStarted() {
			}

			@Override
			public void getShowsCancelled() {
			}

			@Override
			public void getShowsFinished(ShowList showList) {
				getActivityHelper().dismissDialog(PROGRESS_DIALOG);
				// The list layout is set only once the request has finished.
				setContentView(R.layout.shows_list_activity);
				// A null result gives an empty list, and keepShows is not called, so nothing is
				// stored in the application.
				List<ShowList.Show> shows = showList != null ? keepShows(showList) : new ArrayList<ShowList.Show>();
				setListAdapter(new ShowAdapter(BaseShowListActivity.this, R.layout.show_list_item, shows));
			}

		}).execute(this, getActivityHelper().getArtistId(), null, getMode());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ShowDetailsActivity.class);
		// The cast holds because the adapter is built from ShowList.Show items.
		intent.putExtra("show", (ShowList.Show) getListAdapter().getItem(position));
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return id == PROGRESS_DIALOG
				? getActivityHelper().createProgressDialog(0, R.string.loading)
				: super.onCreateDialog(id);
	}
}
