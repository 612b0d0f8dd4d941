/*
 * Shows one OrganizationLocation as a row and, on a tap, pushes a LocationDetailsFragment for it.
 * onFinishInflate binds the text views and colours first. configCell must run before any tap,
 * because the click handler reads the fragment and location it stores.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

/**
 * A location's row: its name and address. A tap opens the location's details over the list.
 */
public class LocationsListItem extends LinearLayout {

	private TextView nameTextView;
	private TextView addressTextView;

	private Fragment fragment;
	private OrganizationLocation location;

	public LocationsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		nameTextView = (TextView) findViewById(R.id.nameTextView);
		addressTextView = (TextView) findViewById(R.id.addressTextView);

		// The listener reads the fields at tap time, so it opens whichever location configCell set
		// last.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationDetailsFragment details = new LocationDetailsFragment();
				details.location = location;

				// The details are added over the placeholder frame rather than replacing it, and
				// the back-stack entry lets Back remove them.
				fragment.getActivity().getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.more_frame_placeholder, details, details.toString())
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
					.addToBackStack(details.toString())
					.commit();
			}
		});

		// Colours are read from the current theme once, at inflation.
		applyTheme();
	}

	private void applyTheme() {
		ApplicationTheme theme = ThemeManager.currentTheme;

		nameTextView.setTextColor(theme.darkTextColor);
		addressTextView.setTextColor(theme.darkTextColor);
	}

	public void configCell(Fragment fragment, OrganizationLocation location) {
		this.fragment = fragment;
		this.location = location;

		nameTextView.setText(location.name);
		addressTextView.setText(location.getFullAddressString(false));
	}
}
