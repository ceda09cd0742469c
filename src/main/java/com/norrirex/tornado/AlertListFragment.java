/*
 * Lists alerts grouped under county headers and opens a detail view for a tapped alert. The list
 * mixes county name strings and Alert objects in the order AlertLoader.addAlertToCountyList
 * builds, and AlertAdapter picks a row layout per element by its class. Alerts set before
 * attachment are kept and given to an adapter in onCreateView. A tap on an Alert hands it to one
 * reused AlertDetailsFragment, which replaces the list in frag_holder on the back stack.
 */
package com.norrirex.tornado;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AlertListFragment extends ListFragment {
	protected MainActivity activity;
	/**
	 * One instance serves every tap, and each tap swaps in its alert through setAlert.
	 */
	protected AlertDetailsFragment alertDetailsFragment = new AlertDetailsFragment();
	protected List<Object> alerts;
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = (MainActivity) act;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frag = inflater.inflate(R.layout.alerts_list_frag, container, false);
		if(alerts != null) setListAdapter(new AlertAdapter(activity, R.layout.alert_item, alerts));
		return frag;
	}
	public void setAlerts(List<Object> alerts) {
		this.alerts = alerts;
		// AlertAdapter.getView ignores resourceId, so the 0 here and the alert_item in
		// onCreateView give the same rows.
		if(activity != null) setListAdapter(new AlertAdapter(activity, 0, alerts));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// County header rows are Strings, so taps on them do nothing.
		if (getListAdapter().getItem(position).getClass() == Alert.class) {
			Alert alert = (Alert) getListAdapter().getItem(position);
			alertDetailsFragment.setAlert(alert);
			((MainActivity) getActivity()).trackPageView("Maps & Alerts_Watches & Warnings" + alert.county + "_" + alert.type);
			FragmentManager mgr = getFragmentManager();
			FragmentTransaction trans = mgr.beginTransaction();
			trans.hide(this);
			// TODO check that there is a holder to use
			trans.replace(R.id.frag_holder, alertDetailsFragment);
			trans.addToBackStack(null);
			trans.commit();
		}
	}

	public static class AlertAdapter extends ArrayAdapter<Object> {
		protected int resourceId;
		public AlertAdapter(Context context, int resourceId, List<Object> objects) {
			super(context, resourceId, objects);
			this.resourceId = resourceId;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a row is inflated each time, since headers and alerts use
			// different layouts.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			Object obj = getItem(position);

			if(obj.getClass() == Alert.class) {
				view = inflater.inflate(R.layout.alert_item, parent, false);
				TextView v = (TextView) view.findViewById(R.id.alert_county);
				v.setText(((Alert) obj).description);
			} else {
				view = inflater.inflate(R.layout.alert_county_item, parent, false);
				((TextView) view).setText(obj.toString());
			}
			return view;
		}
	}
}
