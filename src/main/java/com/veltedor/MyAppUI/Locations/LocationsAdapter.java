/*
 * Lists organization locations, one LocationsListItem row each. updateData replaces the whole
 * contents and asks the list to redraw. getView reuses a recycled row when it is already a
 * LocationsListItem, otherwise inflates a new one, then configures it with the owning fragment and
 * the location at that position.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

import java.util.List;

class LocationsAdapter extends ArrayAdapter<OrganizationLocation> {

	private LayoutInflater inflater;

	//region Private properties

	private Fragment fragment;

	//endregion

	LocationsAdapter(Context context, int resource, Fragment fragment) {
		super(context, resource);
		this.fragment = fragment;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	void updateData(List<OrganizationLocation> locations) {
		// Clearing first makes this a full replacement rather than an append to the existing rows.
		clear();
		this.addAll(locations);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of any other class is not reused, because only LocationsListItem offers
		// configCell.
		LocationsListItem itemView = (convertView instanceof LocationsListItem)
			? (LocationsListItem) convertView
			: (LocationsListItem) inflater.inflate(
			R.layout.fragment_locations_list_item, parent, false);

		itemView.configCell(this.fragment, getItem(position));

		return itemView;
	}
}
