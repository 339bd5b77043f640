/*
 * Renders notifications as striped rows. Even and odd positions get different text colours and row
 * backgrounds, and each row shows the audience, a relative date and the message from its
 * Notification. Both colours are resolved once in the constructor, so getView only has to choose
 * between two ints.
 */
package com.norbetro.artistapp.i149833.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.Notification;

public class NotificationAdapter extends ArrayAdapter<Notification>{

	int resource;
	
	int oddTextColor;
	int evenTextColor;
	
	public NotificationAdapter(Context context, int resource, Notification[] objects) {
		super(context, resource, 0, objects);
		// The layout is stored here and inflated by getView. The 0 text-view id passed to super is
		// never consulted, because getView does not call the superclass.
		this.resource = resource;
		
		evenTextColor = context.getResources().getColor(R.color.CellEvenTextPrimary);
		oddTextColor = context.getResources().getColor(R.color.CellOddTextPrimary);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if(v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(resource, parent, false);
		}
		
		Notification notification = getItem(position);
		
		// Position 0 counts as even. Positions 0, 2 and 4 get the even colours, and 1 and 3 get
		// the odd ones.
		final boolean isEven = (position % 2 == 0);
		
		TextView textView = (TextView)v.findViewById(R.id.audience_text);
		textView.setText(notification.getAudience());
		textView.setTextColor(isEven ? evenTextColor : oddTextColor);
		
		textView = (TextView)v.findViewById(R.id.date_text);
		// The time is measured against the clock when the row is bound, with minute resolution. A
		// row stays at its text, for example "5 minutes ago", until it is bound again.
		textView.setText(DateUtils.getRelativeTimeSpanString(
				notification.getDate().getTime(),
				System.currentTimeMillis(), 
				DateUtils.MINUTE_IN_MILLIS));
		textView.setTextColor(isEven ? evenTextColor : oddTextColor);

		textView = (TextView)v.findViewById(R.id.message_text);
		textView.setText(notification.getMessage());
		textView.setTextColor(isEven ? evenTextColor : oddTextColor);

		// The background is set on every bind because a recycled view may come from a row of the
		// other parity.
		v.setBackgroundResource(isEven ? 
				R.drawable.background_row_even : 
					R.drawable.background_row_odd);
		
		return v;
	}

}
