/*
 * Shows every industry in a list whose rows take their checked state from callback and report each
 * change to it. callback must be set before the view is created, because the adapter receives it
 * then. The industries arrive from IndustriesManager asynchronously and fill the adapter when they
 * come.
 */
package com.veltedor.MyAppUI.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Every industry with a check box, checked for the profile's industries; each change goes to
 * callback, and the profile's Save menu item saves them.
 */
public class EditIndustriesFragment extends Fragment {
    public EditIndustryItemView.IndustryChangedCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_industries, container, false);

        final EditIndustriesArrayAdapter adapter = new EditIndustriesArrayAdapter(getContext(), 0, callback);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(adapter);

        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> industries, ApiServiceErrorInfo error) {
                // A null list, as on a failed request, leaves the list empty.
                if (industries != null) adapter.updateData(industries);
            }
        });

        return view;
    }
}
