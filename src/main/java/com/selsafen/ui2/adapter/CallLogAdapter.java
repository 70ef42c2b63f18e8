/*
 * Adapts a list of CallLogPojo to rows built from the activity_callloglist layout, filling five
 * text views per row from the item at that position. The adapter keeps the caller's list itself
 * rather than a copy, so later changes to that list are what it shows.
 */
package com.selsafen.ui2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsafen.ui2.pojo.CallLogPojo;
import com.telsarix.maxdialerplus.R;

import java.util.ArrayList;

/**
 * Rows of the call log: name (or number), number, type, count and time.
 */
public class CallLogAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<CallLogPojo> list;

	public CallLogAdapter(Context context, ArrayList<CallLogPojo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are refilled, so every text view is set on each call.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.activity_callloglist, parent, false);
		CallLogPojo pojo = list.get(position);
		// A null or empty name falls back to the number in the name field. Only type "1" shows
		// Outgoing; any other value, null included, shows Incoming.
		String name = pojo.getContactName();
		((TextView) view.findViewById(R.id.name)).setText(name == null || name.isEmpty() ? pojo.getContactNo() : name);
		((TextView) view.findViewById(R.id.number)).setText(pojo.getContactNo());
		((TextView) view.findViewById(R.id.text)).setText("1".equals(pojo.getContactType()) ? "Outgoing" : "Incoming");
		((TextView) view.findViewById(R.id.userNumber)).setText(pojo.getNoOfTimes());
		((TextView) view.findViewById(R.id.statusTime)).setText(pojo.getTime());
		return view;
	}
}
