/*
 * Shows a list of Industry items as EditIndustryItemView rows, reusing recycled rows and giving
 * every row the same change callback; updateData swaps in a new list and refreshes.
 */
package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

import java.util.List;

class EditIndustriesArrayAdapter extends ArrayAdapter<Industry> {
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater;
    /**
     * Passed to every row in getView, so edits from any row reach one listener.
     */
    private EditIndustryItemView.IndustryChangedCallback callback;

    public EditIndustriesArrayAdapter(Context context, int resource, EditIndustryItemView.IndustryChangedCallback industryChangedCallback) {
        super(context, resource);
        this.callback = industryChangedCallback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears before re-adding so no old items stay; an empty list leaves the adapter empty.
     */
    void updateData(List<Industry> industries) {
        this.clear();
        for (Industry industry : industries) {
            this.add(industry);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused only if it is already an EditIndustryItemView; otherwise a row
        // is inflated without attaching, since the parent list attaches it.
        EditIndustryItemView industryItemView = (EditIndustryItemView) ((view instanceof EditIndustryItemView) ? view : inflater.inflate(R.layout.fragment_profile_edit_industries_item, parent, false));
        // Runs on every call because a recycled row still shows its previous item.
        industryItemView.configCell(this.getItem(position), callback);
        return industryItemView;
    }
}
