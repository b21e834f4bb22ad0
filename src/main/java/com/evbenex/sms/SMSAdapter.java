/*
 * Fills each list row from one OneSMS entry, showing its latest message, conversation title and
 * icon. A row view handed back for reuse is rebound rather than inflated again, with its child
 * views cached in a holder stored as the view's tag.
 */
package com.evbenex.sms;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.R;

import java.util.ArrayList;

public class SMSAdapter extends ArrayAdapter<OneSMS> {
	Context context;
	int layoutResourceId;
	ArrayList<OneSMS> data = null;

	public SMSAdapter(Context context, int layoutResourceId,
			ArrayList<OneSMS> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SMSHolder holder = null;

		// Reads from the list passed to the parent constructor, which is the same list held in
		// data.
		OneSMS sms = getItem(position);

		if (row == null) {
			// The cast requires the adapter's context to be an Activity; any other context throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new SMSHolder();
			holder.imgIcon = row.findViewById(R.id.imgIcon);
			holder.txtConversation = row.findViewById(R.id.txtConversation);
			holder.txtLastSMS = row.findViewById(R.id.txtLastSMS);

			// The tag lets a recycled row skip the three findViewById lookups on later calls.
			row.setTag(holder);
		} else {
			holder = (SMSHolder) row.getTag();
		}

		// Every field is set on each call, so a reused row never keeps the previous entry's text
		// or icon.
		holder.txtLastSMS.setText(sms.lastsms);
		holder.txtConversation.setText(sms.conversation);
		holder.imgIcon.setImageDrawable(sms.icon);

		return row;
	}

	static class SMSHolder {
		TextView txtLastSMS;
		TextView txtConversation;
		
		ImageView imgIcon;
	}

}
