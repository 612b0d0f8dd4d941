/*
 * Builds the More tab: a menu list drawn from the current organization, the product's feature
 * flags and remote links, plus fixed buttons for switching account, logging out, bundled help
 * pages, feedback mail and resetting help overlays. onCreateView wires the views and listeners,
 * applies the theme, then calls loadOrganizationInfo. That passes two callbacks to
 * OrganizationManager.getOrganization: one rebuilds the list from its result, and the other stores
 * the organization, requests sponsors and then links, rebuilds the list and shows a help overlay.
 * Row ids are fixed constants, and link rows are numbered upward from BASE_LINK_ID so a click maps
 * back to a link index. Tapped rows open child fragments in more_frame_placeholder, and the
 * settings screen calls settingsSaved to reload the list.
 */
package com.veltedor.MyAppUI.More;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.EaglesEdge.BuildConfig;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class MoreFragment
        extends TabBarFragment
        implements SettingsFragment.SettingsFragmentCallback
{
    /**
     * Row ids rise by one each, so the fixed rows are 0 through 5 and BASE_LINK_ID is 6.
     * itemClickListener treats any id at or above BASE_LINK_ID as a link, so new fixed ids must
     * stay below it.
     */
    private static int ORG_INFO_ID = 0;
    private static int MY_PROFILE_ID = ORG_INFO_ID + 1;
    private static int COMMUNICATION_SETTINGS_ID = MY_PROFILE_ID + 1;
    private static int CATEGORIES_ID = COMMUNICATION_SETTINGS_ID + 1;
    private static int SPONSORS_ID = CATEGORIES_ID + 1;
    private static int LOCATIONS_ID = SPONSORS_ID + 1;
    private static int BASE_LINK_ID = LOCATIONS_ID + 1;

    private MoreArrayAdapter adapter;
    private Member member;
    private View view;
    private ListView listView;
    private Button switchAccountButton;
    private Button logOutButton;
    private Button faqButton;
    private Button privacyPolicyButton;
    private Button termsOfServiceButton;
    private Button sendFeedbackButton;
    private View helpOverlayArea;
    private TextView resetHelpOverlaysIcon;
    private Button resetHelpOverlaysButton;
    private LinearLayout bottomView;
    /**
     * Set by the organizations callback, to an empty list when the response is null. It is
     * serialized to JSON for the switch-account screen.
     */
    private List<Organization> organizations;
    /**
     * Set only when the links request answers. updateItemList adds one row per entry while it is
     * non-null, and handleExternalLink indexes into it by row id.
     */
    private List<Link> links;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.fragment_more, container, false);
        this.listView = this.view.findViewById(R.id.listView);
        this.switchAccountButton = this.view.findViewById(R.id.switchAccountButton);
        this.logOutButton = this.view.findViewById(R.id.logoutButton);
        this.faqButton = this.view.findViewById(R.id.faqButton);
        this.privacyPolicyButton = this.view.findViewById(R.id.privacyPolicyButton);
        this.termsOfServiceButton = this.view.findViewById(R.id.termsOfServiceButton);
        this.sendFeedbackButton = this.view.findViewById(R.id.sendFeedbackButton);
        this.helpOverlayArea = this.view.findViewById(R.id.helpOverlayArea);
        this.resetHelpOverlaysButton = this.view.findViewById(R.id.resetHelpOverlaysButton);
        this.resetHelpOverlaysIcon = this.view.findViewById(R.id.resetHelpOverlaysIcon);
        this.bottomView = this.view.findViewById(R.id.bottomView);
        TextView versionInfoTextView = this.view.findViewById(R.id.versionInfoTextView);

        // The resource id 0 is never used, because the adapter's getView inflates its own row
        // layout.
        this.adapter = new MoreArrayAdapter(getContext(), 0);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(itemClickListener);
        setupSwitchAccountButton();
        this.logOutButton.setOnClickListener(this.onLogOutClickListener);
        this.faqButton.setOnClickListener(this.onFaqClickListener);
        this.privacyPolicyButton.setOnClickListener(this.onPrivacyPolicyClickListener);
        this.termsOfServiceButton.setOnClickListener(this.onTermsOfServiceClickListener);
        this.sendFeedbackButton.setOnClickListener(this.onSendFeedbackClickListener);
        this.resetHelpOverlaysButton.setOnClickListener(this.onResetHelpOverlaysClickListener);
        Typeface fa = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        this.resetHelpOverlaysIcon.setTypeface(fa);
        versionInfoTextView.setText(BuildConfig.VERSION_NAME + " (" + Integer.toString(BuildConfig.VERSION_CODE) + ")");

        // The reset button is hidden when overlays are off, because there is nothing to reset.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
        {
            this.helpOverlayArea.setVisibility(View.GONE);
        }

        applyTheme();

        // Runs last because its callbacks touch listView, bottomView and the adapter, which must
        // already be set above.
        loadOrganizationInfo();

        return this.view;
    }

    /**
     * The button starts hidden and is shown only when more than one organization comes back. For
     * example, one organization keeps it hidden and two make it visible.
     */
    private void setupSwitchAccountButton()
    {
        this.switchAccountButton.setVisibility(View.GONE);
        this.switchAccountButton.setOnClickListener(this.onSwitchAccountClickListener);

        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>()
        {

            @Override
            public void result(final List<Organization> response, ApiServiceErrorInfo errorInfo)
            {
                // Stored before the early return, so the click handler always has a list to
                // serialize.
                MoreFragment.this.organizations = response != null ? response : new ArrayList<Organization>();
                if (response == null || response.size() <= 1)
                {
                    return;
                }
                MoreFragment.this.switchAccountButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is forwarded to an open profile screen found by the tag given in
        // transitionToFragment.
        ProfileFragment profileFragment = (ProfileFragment)getActivity().getSupportFragmentManager().findFragmentByTag("profile");
        if (profileFragment != null)
        {
            profileFragment.onBackPressed();
        }

        // An open settings screen may have changed what the list shows, so the list is reloaded.
        SettingsFragment settingsFragment = (SettingsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("Settings");
        if (settingsFragment != null)
        {
            loadOrganizationInfo();
        }

        // The action bar stays visible only while the categories screen is present. The method
        // always returns false.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("categoriesFragment") == null)
        {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        return false;
    }

    private void applyTheme()
    {
        // Colors come from ThemeManager.currentTheme as it is at view creation; later theme
        // changes are not picked up here. The log-out button is tinted through its background
        // drawable.
        ApplicationTheme theme = ThemeManager.currentTheme;

        this.switchAccountButton.setTextColor(theme.mediumTextColor);
        this.faqButton.setTextColor(theme.accentColor);
        this.privacyPolicyButton.setTextColor(theme.accentColor);
        this.termsOfServiceButton.setTextColor(theme.accentColor);
        this.sendFeedbackButton.setTextColor(theme.accentColor);
        this.resetHelpOverlaysIcon.setTextColor(theme.accentColor);
        this.resetHelpOverlaysButton.setTextColor(theme.accentColor);
        ResourceHelper.setBackgroundColorForDrawable(this.logOutButton, theme.attentionColor);
    }

    private void loadOrganizationInfo()
    {
        // The current member is re-read on each load, so reloads after settings changes see fresh
        // data.
        this.member = MembersManager.getCurrentMember();

        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>()
        {
            @Override
            public void result(final Organization response, final ApiServiceErrorInfo errorInfo)
            {
                MoreFragment.this.updateItemList(errorInfo, response);
            }
        }, new ApiServiceCallback<Organization>()
        {
            @Override
            public void result(final Organization response, ApiServiceErrorInfo errorInfo)
            {
                // An error or missing organization here hides the list before any sponsor or link
                // request is made.
                if (errorInfo != null || response == null)
                {
                    listView.setVisibility(View.GONE);
                    return;
                }

                OrganizationManager.setOrganization(response);

                // Links are requested only after the sponsors call answers. The list is then
                // rebuilt from the organization fetched above, not from the sponsor response.
                OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>()
                {
                    @Override
                    public void result(Organization sponsorResponse, ApiServiceErrorInfo errorInfo)
                    {
                        OrganizationService.getLinks(new ApiServiceCollectionCallback<Link>()
                        {
                            @Override
                            public void result(List<Link> linksResponse, ApiServiceErrorInfo errorInfo)
                            {
                                // Links are stored even when the request failed. That request's
                                // errorInfo is passed on, so a links error hides the whole list.
                                links = linksResponse;
                                updateItemList(errorInfo, response);
                                showHelpOverlay();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every row from scratch in a fixed order: org info, profile, communication settings,
     * category settings, sponsors, locations, then links. It then sizes the list so it does not
     * push the bottom buttons off screen.
     */
    private void updateItemList(ApiServiceErrorInfo errorInfo, @Nullable Organization response)
    {
        // A response that arrives after the tab was left has nothing to show.
        if (!isAdded())
        {
            return;
        }

        // Any error or missing organization hides the whole menu list instead of showing a partial
        // one; a later successful load shows it again.
        if (errorInfo != null || response == null)
        {
            this.listView.setVisibility(View.GONE);
            return;
        }
        this.listView.setVisibility(View.VISIBLE);

        Product product = OrganizationManager.product;
        List<MoreArrayAdapter.MoreItem> adapterItems = new ArrayList<>();

        // always show org info
        adapterItems.add(new MoreArrayAdapter.MoreItem(ORG_INFO_ID, "\uE80C", ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " Info", "fonts/fontello.ttf"));
        if (!OrganizationManager.product.organizationTypeName.equals("Camps"))
        {
            // only show profile for non Camps
            adapterItems.add(new MoreArrayAdapter.MoreItem(MY_PROFILE_ID, "\uE806", getString(R.string.my_profile), "fonts/fontello.ttf"));
        }
        adapterItems.add(new MoreArrayAdapter.MoreItem(COMMUNICATION_SETTINGS_ID, "\uE803", getString(R.string.communication_settings), "fonts/fontello.ttf"));
        // The label joins "My ", the organization type with each word capitalized, and the
        // settings string.
        adapterItems.add(new MoreArrayAdapter.MoreItem(CATEGORIES_ID, "\uE803", "My " + ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " " + getString(R.string.settings), "fonts/fontello.ttf"));

        // A sponsors row needs both the product's Sponsor flag bit and at least one sponsor
        // category. For example, the flag with an empty category list adds no row.
        if (product != null && (product.featureFlags & Product.Sponsor) != 0)
        {
            if (response.sponsorCategories.size() > 0)
            {
                adapterItems.add(new MoreArrayAdapter.MoreItem(SPONSORS_ID, "\uF006", getString(R.string.sponsors_and_partners), "fonts/fa-solid-900.ttf"));
            }
        }
        // The locations row appears only when the organization has at least one location.
        if (!ApiUtilities.isCollectionNullOrEmpty(response.locations))
        {
            adapterItems.add(new MoreArrayAdapter.MoreItem(LOCATIONS_ID, "\uE817", getString(R.string.locations), "fonts/fontello.ttf"));
        }

        if (this.links != null)
        {
            for (int i = 0; i < this.links.size(); i++)
            {
                Link link = this.links.get(i);
                // The link at index i gets id BASE_LINK_ID + i. For example, the third link (i =
                // 2) gets id 8, which handleExternalLink turns back into index 2.
                adapterItems.add(new MoreArrayAdapter.MoreItem(BASE_LINK_ID + i, "\uf0ac", link.name, "fonts/fa-solid-900.ttf"));
            }
        }

        this.adapter.updateData(adapterItems);

        // to get height of listview to match height of adapter
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)this.listView.getLayoutParams();
        // A ListView measured with an unspecified height reports roughly one row's height. The
        // total therefore assumes all rows are equal: a 48 px row plus a 1 px divider over 5 rows
        // gives 245.
        this.listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int totalHeight = this.listView.getMeasuredHeight() + this.listView.getDividerHeight();
        int height = totalHeight * this.adapter.getCount();

        this.bottomView.measure(0, 0);
        // Once the root view has a height, the list is capped to fit above bottomView. For
        // example, a root of 1000, a top margin of 20 and a bottom view of 300 cap it at 680, so
        // 245 stays 245. Before the first layout the root height is 0, so the uncapped height is
        // used.
        params.height = this.view.getHeight() != 0 ? Math.min(height, this.view.getHeight() - marginParams.topMargin - this.bottomView.getMeasuredHeight()) : height;
        this.listView.setLayoutParams(params);
        this.listView.requestLayout();
    }

    /**
     * Dispatches on the row's id rather than its position, because which rows exist, and so their
     * positions, depend on the organization and product.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            MoreArrayAdapter.MoreItem item = MoreFragment.this.adapter.getItem(position);
            if (item.id == ORG_INFO_ID)
            {
                transitionToFragment(OrgInfoFragment.class, StatisticsManager.MoreInfoType.OrgInfo, null);
            }
            else if (item.id == MY_PROFILE_ID)
            {
                transitionToFragment(ProfileFragment.class, StatisticsManager.MoreInfoType.Profile, "profile");
            }
            else if (item.id == COMMUNICATION_SETTINGS_ID)
            {
                // The callback lets saving on the settings screen reach settingsSaved and reload
                // this list. Categories are turned off there because they have their own row.
                final SettingsFragment settingsFragment = transitionToFragment(SettingsFragment.class, StatisticsManager.MoreInfoType.Settings, "Settings");
                settingsFragment.callback = MoreFragment.this;
                settingsFragment.showCategories = false;
            }
            else if (item.id == CATEGORIES_ID)
            {
                transitionToFragment(CategoryTypesFragment.class, StatisticsManager.MoreInfoType.Settings, null).callback = MoreFragment.this;
            }
            else if (item.id == SPONSORS_ID)
            {
                transitionToFragment(SponsorsFragment.class, StatisticsManager.MoreInfoType.Sponsor, null);
            }
            else if (item.id == LOCATIONS_ID)
            {
                transitionToFragment(LocationsFragment.class, StatisticsManager.MoreInfoType.Location, null);
            }
            else if (item.id >= BASE_LINK_ID)
            {
                handleExternalLink(item);
            }
        }
    };

    /**
     * Clears the member and organization caches, then opens organization selection with the
     * current list as JSON. The flags clear the existing task, so back cannot return to this
     * screen.
     */
    private View.OnClickListener onSwitchAccountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), WelcomeSelectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(getString(R.string.intent_select_organization), new Gson().toJson(organizations));

            MembersManager.clearCache();
            OrganizationManager.clearCache();

            startActivity(intent);
        }
    };

    private View.OnClickListener onLogOutClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Logs out before the new activity starts, and the flags clear the existing task so
            // back cannot return here.
            LoginManager.logOut();
            Intent intent = new Intent(getActivity(), LoggedOutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    };

    private View.OnClickListener onFaqClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            launchInternalHtml("FAQ.html");
        }
    };

    private View.OnClickListener onPrivacyPolicyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            launchInternalHtml("PrivacyPolicy.html");
        }
    };

    private View.OnClickListener onTermsOfServiceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            launchInternalHtml("TermsOfService.html");
        }
    };

    private View.OnClickListener onSendFeedbackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Builds a mail intent whose subject is filled with the app name. The body gets the
            // app name plus the version name and the version code in brackets.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@feedback.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_subject), AppContext.appName));

            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.feedback_text), AppContext.appName + " " + BuildConfig.VERSION_NAME + " [" + Integer.toString(BuildConfig.VERSION_CODE) + "]"));

            try
            {
                // A chooser is always shown. If no activity can handle the intent, a short toast
                // is shown instead of crashing.
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
            catch (ActivityNotFoundException ex)
            {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onResetHelpOverlaysClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Clears the library's record of seen overlays for this activity so they can appear
            // again, then confirms with a dialog.
            MaterialShowcaseView.resetAll(getActivity());

            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.help_overlays_reset))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    @Override
    public void settingsSaved()
    {
        // Called back by the settings screens opened from this list, so saved changes rebuild the
        // rows.
        loadOrganizationInfo();
    }

    // region Transition Methods

    private <T extends Fragment> T transitionToFragment(Class<T> fragmentClass, StatisticsManager.MoreInfoType type, @Nullable String tag)
    {
        // The selection is logged before the fragment is created, so it is logged even if creation
        // fails.
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, type.getValue());

        try
        {
            // Creation is reflective and needs an accessible no-argument constructor. Any
            // exception ends in the null return below.
            T frag = fragmentClass.newInstance();

            // The given tag lets onBackPressed find the profile and settings screens; without one,
            // the fragment's toString is used. The back-stack entry lets back remove the child
            // screen again.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, frag, tag == null ? frag.toString() : tag)
                    .addToBackStack(frag.toString())
                    .commit();

            return frag;
        }
        catch (Exception ignore)
        {
        }

        return null;
    }

    private void handleExternalLink(MoreArrayAdapter.MoreItem item)
    {
        // Turns the row id back into a link index. For example, id 8 gives index 2, and the bounds
        // check ignores ids with no matching link in the current list.
        int linkIndex = item.id - BASE_LINK_ID;
        if (this.links != null && linkIndex >= 0 && linkIndex < this.links.size())
        {
            Link link = this.links.get(linkIndex);

            // The link's own id is logged with the event, so clicks on different links can be told
            // apart.
            StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, StatisticsManager.MoreInfoType.Link.getValue(), "LinkId", String.valueOf(link.id));
            openUrl(link.url);
        }
    }

    private void launchInternalHtml(String filename)
    {
        WebFragment webFragment = new WebFragment();
        // Bundled HTML files are loaded from the app's assets through a file URL, so no network is
        // needed.
        webFragment.urlString = "file:///android_asset/" + filename;

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.more_frame_placeholder, webFragment, webFragment.toString())
                .addToBackStack(webFragment.toString())
                .commit();
    }

    private void openUrl(String urlString)
    {
        // Addresses that OrganizationManager marks as out-of-app go to LauncherUtilities. All
        // others open in a WebFragment inside the More tab's placeholder.
        if (OrganizationManager.isUrlOutOfApp(urlString))
        {
            LauncherUtilities.openUrl(getActivity(), urlString);
        }
        else
        {
            WebFragment fragment = new WebFragment();
            fragment.urlString = urlString;

            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                    .addToBackStack(fragment.toString()).commit();
        }
    }

    // endregion

    // region Help Overlays

    private void showHelpOverlay()
    {
        // Nothing is shown while overlays are disabled, matching the hidden reset area.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
        {
            return;
        }

        // Posted so it runs after the rows from updateData have been laid out. The fragment may
        // have been detached by then, hence the null-activity check.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                final FragmentActivity activity = getActivity();
                if (activity == null)
                {
                    return;
                }

                // The adapter position is used as a child index, which matches only while the list
                // is scrolled to the top. A missing categories row gives -1, getChildAt returns
                // null, and no overlay is shown.
                int index = MoreFragment.this.adapter.indexOfItemWithId(CATEGORIES_ID);
                View target = MoreFragment.this.listView.getChildAt(index);
                if (target == null)
                {
                    return;
                }

                // The id ties this sequence to the library's record of shown overlays, which the
                // reset button clears through resetAll.
                MaterialShowcaseSequence materialShowcaseSequence = new MaterialShowcaseSequence(activity, "MoreFragment");

                View textView = target.findViewById(R.id.textView);
                MaterialShowcaseView settingsItemSequence = HelpOverlayUtilities.createCircleHelpOverlay(activity, textView, getString(R.string.overlay_text_settings_settings_menu_item));
                materialShowcaseSequence.addSequenceItem(settingsItemSequence);

                materialShowcaseSequence.start();
            }
        });
    }

    // endregion
}
