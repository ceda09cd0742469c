/*
 * Shows one Alert's county, description, issue date, expiry and message in a details view. Because
 * setAlert can arrive before or after the view exists, both setAlert and onResume call
 * populateFields, which writes only when a view and an alert are both present.
 */
package com.norrirex.tornado;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AlertDetailsFragment extends Fragment {
	private Alert alert;
	private TextView county;
	private TextView type;
	private TextView issued;
	private TextView expires;
	private TextView text;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frag = inflater.inflate(R.layout.alert_details_frag, container, false);
		county = (TextView) frag.findViewById(R.id.alert_details_county);
		type = (TextView) frag.findViewById(R.id.alert_details_type);
		issued = (TextView) frag.findViewById(R.id.alert_details_issued);
		expires = (TextView) frag.findViewById(R.id.alert_details_expires);
		text = (TextView) frag.findViewById(R.id.alert_details_text);
		return frag;
	}
	@Override
	public void onResume() {
		super.onResume();
		populateFields();
	}
	public void setAlert(Alert alert) {
		this.alert = alert;
		populateFields();
	}
	private void populateFields() {
		if(getView() != null && alert != null) {
			county.setText(alert.county);
			// The view named type shows the description, not the raw type code.
			type.setText(alert.description);
			issued.setText(alert.date);
			expires.setText(alert.expires);
			text.setText(alert.message);
		}
	}
}
