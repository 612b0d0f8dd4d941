/*
 * Lists the organization's sponsors by category through SponsorsArrayAdapter, which starts empty
 * and is filled when the sponsors request returns. A tap on a row that carries a sponsor logs a
 * SponsorViewed event and opens that sponsor's address.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * The organization's sponsors by category; a tap on a sponsor opens its web site.
 */
public class SponsorsFragment extends Fragment {
    /**
     * Kept as a field because both the request callback and the click listener use it.
     */
    private SponsorsArrayAdapter adapter;

    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);
        ListView listView = (ListView)view.findViewById(R.id.listView);

        adapter = new SponsorsArrayAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override public void result (Organization organization, ApiServiceErrorInfo errorInfo) {
                // A null organization, as on a failed request, leaves the list empty.
                if (organization != null) adapter.updateData(organization.sponsorCategories);
            }
        });

        return view;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            // Header rows carry no sponsor.
            Sponsor sponsor = adapter.getItem(position).sponsor;
            if (sponsor == null) return;

            // The event is logged before the address is opened, so it counts even if opening the
            // address fails.
            StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorViewed, sponsor.id);
            LauncherUtilities.openUrl(getActivity(), sponsor.url);
        }
    };
}
