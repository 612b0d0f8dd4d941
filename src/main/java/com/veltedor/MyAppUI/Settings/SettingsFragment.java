/*
 * Shows the signed-in member's settings or category memberships in a list and saves edits back to
 * the server. loadCategories chains two requests, the organization and then the member, and only
 * then builds the rows and hands them to the adapter. The options menu item switches between edit
 * and save by its title, and saving reads the adapter's rows back by position before sending them
 * through MembersManager. On a successful save the fragment notifies its callback and pops itself
 * off the back stack. Help overlays are shown after loading and after entering edit mode, unless
 * they are disabled.
 */
package com.veltedor.MyAppUI.Settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class SettingsFragment extends Fragment {
    /**
     * Read when the data loads, so it must be set before the view is created; it picks the action
     * bar title and the row that gets a help overlay, and is passed to the adapter.
     */
    public boolean showCategories;
    /**
     * Passed unchanged to the adapter with the loaded data.
     */
    public CategoryItem.CategoryItemType categoryItemType;
    /**
     * Called only after a successful save, before the fragment pops itself; it may be null.
     */
    public SettingsFragmentCallback callback;

    /**
     * Created on the first successful load, so it is null until both requests have succeeded.
     */
    private SettingsAdapter adapter;
    private Member member;
    private ListView listView;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        listView = (ListView)view.findViewById(R.id.listView);

        loadCategories();

        return view;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from other fragments don't sit beside the edit item.
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The item's title doubles as its state: while it reads edit, a tap enters edit mode and
        // relabels it save.
        if (item.getTitle().equals(getString(R.string.edit))) {
            adapter.enterEditMode();
            item.setTitle(getString(R.string.save));

            showHelpOverlayForEditButton();

            return true;
        }

        // Any other item, including this one once it reads save, saves the settings.
        saveInfo();
        super.onOptionsItemSelected(item);
        return true;
    }

    private void saveInfo () {
        List<CategoryItem> settings = adapter.getSettings();
        List<CategoryItem> categories = adapter.getCategories();
        // Settings are read by position, so this order must match the order of
        // member.getSettingsInfoAsPseudoEventCategories(). The directory row is present only when
        // the product enables the member list, so i advances past it only then.
        int i = 0;

        boolean shouldDisplayInDirectory = false;
        boolean shouldReceivePushNotifications = false;
        boolean shouldReceiveEmailNotifications = false;
        boolean shouldReceiveSmsNotifications = false;
        boolean shouldViewSocialMedia = false;

        // Bit test on the product's feature flags: the directory row exists only when this bit is
        // set.
        if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0) {
            // Example with the flag off: rows 0 to 3 become push, email, SMS and social media;
            // with it on, row 0 is the directory and the rest shift by one. A missing row leaves
            // its value false.
            shouldDisplayInDirectory = settings.size() > i ? settings.get(i++).isMemberCategory : false;
        }
        shouldReceivePushNotifications = settings.size() > i ? settings.get(i++).isMemberCategory : false;
        shouldReceiveEmailNotifications = settings.size() > i ? settings.get(i++).isMemberCategory : false;
        shouldReceiveSmsNotifications = settings.size() > i ? settings.get(i++).isMemberCategory : false;
        shouldViewSocialMedia = settings.size() > i ? settings.get(i++).isMemberCategory : false;

        MembersManager.updateSettings(shouldDisplayInDirectory, shouldReceivePushNotifications, shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia, categories, new ApiServiceCallback<GenericJsonSerializableObject>() {
            public void result (GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
                // The fragment may have been detached while the request ran, and getActivity() is
                // then null.
                if (getActivity() == null) return;

                // On failure the message is shown and the fragment stays open, so the user can
                // retry.
                if (errorInfo != null) {
                    new AlertDialog.Builder(getActivity()).setMessage(errorInfo.errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                // Runs only after the server accepted the settings, so the push registration
                // reflects the new choices.
                PushNotificationManager.reRegisterCurrentPnsToken();

                if (callback != null) callback.settingsSaved();
                // The callback is notified before the pop, while this fragment is still attached.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void loadCategories () {
        // The member request runs only after the organization arrives, because each row needs both
        // the organization's category list and the member's own categories.
        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result (final Organization organization, ApiServiceErrorInfo errorInfo) {
                // As in the save callback, a response after detaching has nothing to show.
                if (getActivity() == null) return;

                if (errorInfo != null || organization == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                    @Override
                    public void result (Member member, ApiServiceErrorInfo errorInfo) {
                        if (getActivity() == null) return;

                        // Each of these nulls would break the row building below, so all of them
                        // end in the same error dialog.
                        if (errorInfo != null || member == null || member.memberInfo == null || member.memberInfo.categories == null) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }

                        SettingsFragment.this.member = member;

                        // Rows are copies of the organization's categories, so marking membership
                        // on them leaves the organization's own items untouched. Membership is
                        // found with contains, so it depends on how CategoryItem defines equality.
                        List<CategoryItem> source = CollectionUtilities.clone(organization.categories, new CollectionUtilities.CopyPredicate<CategoryItem>() {
                            @Override
                            public CategoryItem copy (CategoryItem obj) {
                                CategoryItem categoryItem = new CategoryItem(obj);
                                categoryItem.isMemberCategory = member.memberInfo.categories.contains(categoryItem);
                                return categoryItem;
                            }
                        });

                        // Reused on later loads so only the data is replaced; it is set again on the
                        // list, which is a new one when the view was recreated.
                        if (adapter == null) {
                            adapter = new SettingsAdapter(getContext());
                        }
                        listView.setAdapter(adapter);

                        adapter.updateData(source, member.getSettingsInfoAsPseudoEventCategories(), showCategories, categoryItemType);

                        // Guests get no title, action bar or edit menu, so they cannot reach edit
                        // mode or save.
                        if (!LocalCacheManager.isGuest) {
                            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                            actionBar.setTitle(getString(showCategories ? R.string.categories : R.string.settings));
                            actionBar.show();
                            setHasOptionsMenu(true);
                        }

                        // Called last, once the adapter has its data.
                        showHelpOverlay();
                    }
                });
            }
        });
    }

    private void showHelpOverlay () {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
            return;

        // Posted to this thread's looper, so it runs after the current work and the list has had a
        // chance to create its row views; the activity is checked again because the fragment may
        // detach first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) return;

                // With no rows there is nothing to point at.
                if (adapter.getCount() == 0)
                    return;

                if (showCategories) {
                    // The overlay targets the second visible row's checkbox; getChildAt returns
                    // null when fewer rows are visible, and then no overlay is shown.
                    View view = listView.getChildAt(1);
                    if (view == null) return;

                    // findViewById returns the view itself when its id matches, so the second
                    // lookup on the next lines finds the same checkbox.
                    view = view.findViewById(R.id.checkbox);
                    if (view == null) return;

                    // Each overlay has its own sequence id, so the library tracks them separately.
                    MaterialShowcaseSequence materialShowcaseSequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCategories");
                    materialShowcaseSequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, view.findViewById(R.id.checkbox), getString(R.string.overlay_text_settings_category_item)));
                    materialShowcaseSequence.start();
                } else {
                    // getChildAt counts visible rows, so this index equals the adapter position
                    // only while the list shows its first row, as it does right after loading.
                    View view = listView.getChildAt(adapter.indexOfSmsSetting());
                    if (view == null) return;
                    view = view.findViewById(R.id.checkbox);
                    if (view == null) return;

                    MaterialShowcaseSequence materialShowcaseSequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCommunicationSettings");
                    materialShowcaseSequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, view.findViewById(R.id.checkbox), getString(R.string.overlay_text_settings_sms_item)));
                    materialShowcaseSequence.start();
                }
            }
        });
    }

    private void showHelpOverlayForEditButton () {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
            return;

        MaterialShowcaseSequence materialShowcaseSequence = new MaterialShowcaseSequence(getActivity(), "SettingsFragmentEditButton");
        // Points at the edit item's view in the activity's toolbar rather than at a list row.
        materialShowcaseSequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), getActivity().findViewById(R.id.actionEdit), getString(R.string.overlay_text_settings_edit_button)));
        materialShowcaseSequence.start();
    }

    public interface SettingsFragmentCallback {
        void settingsSaved ();
    }
}
