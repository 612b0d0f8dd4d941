/*
 * Shows the organization's category types as a list and opens a SettingsFragment for the type the
 * user taps. loadCategories fetches the organization and, only after that succeeds, the member. It
 * then gives the adapter copies of all the organization's categories, each flagged by whether the
 * member has it, along with the category types sorted with isSortedBefore. If either request
 * fails, an alert is shown instead. This fragment is the callback of the SettingsFragment it
 * opens: a save is passed on to this fragment's own callback, and the list is reloaded so the
 * flags match the change.
 */
package com.veltedor.MyAppUI.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

// region CategoryTypesFragment Class
@SuppressWarnings("ConstantConditions")
public class CategoryTypesFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback {

    // region Variables
    private Member member;
    private ListView listView;
    private CategoryItemTypesAdapter adapter;
    /**
     * Optional listener that is told after a child SettingsFragment saves; it may stay null.
     */
    public SettingsFragment.SettingsFragmentCallback callback;

    // endregion

    //region Public Methods (Fragment)

    // region Fragment Callbacks
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category_types, container, false);

        //region Get Views
        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new CategoryItemTypesAdapter(getContext(), 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        // The host must be an AppCompatActivity that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.category_types);
        actionBar.show();
        //endregion

        loadCategories();

        return view;
    }

    private void loadCategories() {
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization organization, ApiServiceErrorInfo error) {
                // A response that arrives after the screen was left has nothing to show.
                if (!isAdded()) {
                    return;
                }
                // A null organization with no error still counts as a failure and shows the
                // generic update_error text.
                if (error != null || organization == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(error != null ? error.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    MembersManager.getMember(new ApiServiceCallback<Member>() {
                        @Override
                        public void result(final Member member, ApiServiceErrorInfo error) {
                            if (!isAdded()) {
                                return;
                            }
                            // The member must have memberInfo and a categories list, because the
                            // flags below are computed from them.
                            if (error != null || member == null || member.memberInfo == null || member.memberInfo.categories == null) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(error != null ? error.errorMessage : getString(R.string.update_error))
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            } else {
                                // Works on copies, so organization.categories itself never gets
                                // the member flags. contains uses CategoryItem's equals, so
                                // membership follows whatever that method compares.
                                List<CategoryItem> memberCategories = CollectionUtilities.clone(organization.categories, new CollectionUtilities.CopyPredicate<CategoryItem>() {
                                    @Override
                                    public CategoryItem copy(CategoryItem categoryItem) {
                                        CategoryItem copy = new CategoryItem(categoryItem);
                                        copy.isMemberCategory = member.memberInfo.categories.contains(copy);
                                        return copy;
                                    }
                                });

                                // Set before updateData, so the rows drawn after the refresh
                                // already get the flagged list.
                                adapter.memberCategories = memberCategories;

                                Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoriesByType = organization.getCategoriesByType();
                                List<CategoryItem.CategoryItemType> categoryTypes = new ArrayList<>(categoriesByType.keySet());
                                // The int from isSortedBefore is used directly as the comparator
                                // result, so it must follow the negative, zero, positive
                                // convention.
                                Collections.sort(categoryTypes, new Comparator<CategoryItem.CategoryItemType>() {
                                    @Override
                                    public int compare(CategoryItem.CategoryItemType o1, CategoryItem.CategoryItemType o2) {
                                        return o1.isSortedBefore(o2);
                                    }
                                });
                                adapter.updateData(categoryTypes);
                            }
                        }
                    }, null);
                }
            }
        }, null);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            CategoryItem.CategoryItemType itemType = adapter.getItem(position);

            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.callback = CategoryTypesFragment.this;
            settingsFragment.showCategories = true;
            settingsFragment.categoryItemType = itemType;

            // The four animations are enter, exit, pop-enter and pop-exit. The settings screen is
            // added into category_types_frame_placeholder over the list, not in place of it, and
            // the back-stack entry lets Back remove it again.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(
                    R.id.category_types_frame_placeholder,
                    settingsFragment,
                    "categoriesFragment")
                    .addToBackStack(settingsFragment.toString()).commit();
        }
    };
    // endregion

    // region SettingsTabBarFragment Callbacks
    @Override
    public void settingsSaved() {

        // The save is passed upward first; the reload then recomputes the member flags shown in
        // the list.
        if (callback != null) {
            callback.settingsSaved();
        }
        loadCategories();
    }

    /**
     * This is a separate type from SettingsFragment.SettingsFragmentCallback, which is what this
     * class implements and what the callback field holds.
     */
    public interface SettingsFragmentCallback {

        void settingsSaved();
    }

    // endregion
    //endregion

}
// endregion
