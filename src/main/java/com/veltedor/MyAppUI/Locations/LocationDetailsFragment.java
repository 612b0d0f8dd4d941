package com.veltedor.MyAppUI.Locations;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * Shows one location's details. location must be set before the fragment is shown; it is kept in
 * the saved state, so a fragment made anew after the process was killed reads it back.
 */
public class LocationDetailsFragment extends Fragment implements OnMapReadyCallback {

	//region Public properties

	// Location to show
	public OrganizationLocation location;

	//endregion

	//region Private properties

	private static float ZOOM_LEVEL = 13f;

	// UI handles
	private Button getDirectionsButton;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private TextView badLocationTextView;
	private TextView nameTextView;
	private TextView addressTextView;
	private TextView descriptionTextView;
	private View phoneLayout;
	private TextView phoneIcon;
	private TextView phoneNumberTextView;
	private HoursView hoursLayout;

	//endregion

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {

		if (location == null) {
			location = new Gson().fromJson(savedInstanceState.getString("location"), OrganizationLocation.class);
		}
		View view = inflater.inflate(R.layout.fragment_location_details, container, false);

		// Grab the map fragment, and tell it to update itself asynchronously
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// The map arrives later in onMapReady, so map may still be null while the view is being
		// filled.
		mapFragment.getMapAsync(this);

		getDirectionsButton = (Button) view.findViewById(R.id.getDirectionsButton);
		badLocationTextView = (TextView) view.findViewById(R.id.badLocationTextView);
		nameTextView = (TextView) view.findViewById(R.id.nameTextView);
		addressTextView = (TextView) view.findViewById(R.id.addressTextView);
		descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
		phoneLayout = view.findViewById(R.id.phoneLayout);
		phoneIcon = (TextView) view.findViewById(R.id.phoneIcon);
		phoneNumberTextView = (TextView) view.findViewById(R.id.phoneNumberTextView);
		hoursLayout = (HoursView) view.findViewById(R.id.hoursLayout);

		// Get the typeface for the icon to mark the icon views
		Typeface iconTypeface = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");
		FontManager.markAsIconContainer(view, iconTypeface);

		// set the text properties
		nameTextView.setText(location.name);
		addressTextView.setText(location.getFullAddressString(false));
		descriptionTextView.setText(location.locationText);

		// hide the phone icon and number if there isn't one
		if (ApiUtilities.isStringNullOrEmpty(location.phoneNumber)) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			// Clicking on the layout pops up a phone call option
			phoneNumberTextView.setText(location.phoneNumber);
			// The call is placed on ACTION_UP only, and that event is consumed; other touch
			// actions return false so they pass through.
			phoneLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						LauncherUtilities.callNumber(getActivity(), location.phoneNumber);
						return true;
					}
					return false;
				}
			});
		}

		// Set the hours
		hoursLayout.setHours(location.hours);

		applyTheme();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("location", new Gson().toJson(location));
	}

	private void applyTheme() {
		ApplicationTheme theme = ThemeManager.currentTheme;

		nameTextView.setTextColor(theme.darkTextColor);
		addressTextView.setTextColor(theme.darkTextColor);
		descriptionTextView.setTextColor(theme.mediumTextColor);
		phoneIcon.setTextColor(theme.iconColor);
		phoneNumberTextView.setTextColor(theme.iconColor);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		updateMapPosition();
	}

	/**
	 * If geocoding succeeds, this centers the map and adds a pin. It uses map directly, so
	 * onMapReady calls it once it has set map.
	 */
	private void updateMapPosition() {
		// get the coordinates from the location
		MapService.getLocationFromAddress(location.getFullAddressString(false),
			new ApiServiceCallback<LatLng>() {
				@Override
				public void result(LatLng position, ApiServiceErrorInfo error) {
					// Both a missing position and any error are treated as an unknown location;
					// the directions button is then hidden, not disabled.
					if (position != null && error == null) {
						// We have a position result
						getDirectionsButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested,
									StatisticsManager.OrgInfoType.Directions.getValue(),
									"LocationId", String.valueOf(location.id));

								String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(location.getFullAddressString(false));
								LauncherUtilities.openUrl(getActivity(), uri);
							}
						});
						getDirectionsButton.setVisibility(View.VISIBLE);

						badLocationTextView.setVisibility(View.INVISIBLE);

						// Display both the pin and the map zoomer
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_LEVEL));
						map.addMarker(new MarkerOptions().position(position).title(location.name));
					} else {
						// Hide the get directions button and show the bad location message
						getDirectionsButton.setVisibility(View.INVISIBLE);
						badLocationTextView.setVisibility(View.VISIBLE);
					}
				}
			});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	}
}
