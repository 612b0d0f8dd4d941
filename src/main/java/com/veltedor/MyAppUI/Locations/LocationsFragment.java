/*
 * Shows the organization's locations in a ListView. The list is filled from OrganizationManager's
 * organization when its callback returns.
 */
package com.veltedor.MyAppUI.Locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;

/**
 * Lists the organization's locations; a tap on one opens its details.
 */
public class LocationsFragment extends Fragment {

	private LocationsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_locations, container, false);

		// The adapter is attached empty, so the list shows at once and fills in when the data
		// arrives.
		adapter = new LocationsAdapter(getContext(), 0, this);
		((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);

		OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
			@Override
			public void result(Organization organization, ApiServiceErrorInfo error) {
				// Only a non-null organization with no error fills the list; on failure the list
				// stays empty.
				if (organization != null && error == null) {
					adapter.updateData(organization.locations);
				}
			}
		}, null);

		return view;
	}
}
