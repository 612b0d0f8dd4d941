/*
 * Builds the organization page. onCreateView inflates and themes the views, then asks
 * OrganizationManager for the organization, and its callback hands the result to updateUI.
 * updateUI fills the texts, shows the logo or else the photo, and either wires each action button
 * or hides it when the data behind it is missing. Each tap logs an OrgInfoRequested event with its
 * own kind before handing off to LauncherUtilities, which gets this fragment's activity.
 */
package com.veltedor.MyAppUI.More;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * The organization's own page: logo (or photo), name, tag line and descriptions, with its web
 * site and its main location's directions and phone; each action is logged as OrgInfoRequested.
 */
public class OrgInfoFragment extends Fragment
{
    private ImageAssetImageView logoImageView;
    private ProgressBar progressBar;
    private TextView nameTextView;
    private TextView tagLineTextView;
    private TextView shortDescriptionTextView;
    private TextView longDescriptionTextView;
    private Button websiteButton;
    private Button directionsButton;
    private Button phoneButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_org_info, container, false);
        this.logoImageView = view.findViewById(R.id.logoImageView);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.nameTextView = view.findViewById(R.id.nameTextView);
        this.tagLineTextView = view.findViewById(R.id.tagLineTextView);
        this.shortDescriptionTextView = view.findViewById(R.id.shortDescriptionTextView);
        this.longDescriptionTextView = view.findViewById(R.id.longDescriptionTextView);
        this.websiteButton = view.findViewById(R.id.websiteButton);
        this.directionsButton = view.findViewById(R.id.getDirectionsButton);
        this.phoneButton = view.findViewById(R.id.phoneButton);

        applyTheme();

        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>()
        {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo)
            {
                // updateUI runs only with no error, a non-null organization and the fragment still
                // attached to an activity. The button handlers need getActivity() to launch
                // anything.
                if (errorInfo == null && organization != null && getActivity() != null)
                {
                    updateUI(organization);
                }
            }
        }, null);

        return view;
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;

        this.nameTextView.setTextColor(theme.darkTextColor);
        this.tagLineTextView.setTextColor(theme.accentColor);
        this.shortDescriptionTextView.setTextColor(theme.darkTextColor);
        this.longDescriptionTextView.setTextColor(theme.darkTextColor);
        this.websiteButton.setTextColor(theme.accentColor);
        this.directionsButton.setTextColor(theme.accentColor);
        this.phoneButton.setTextColor(theme.accentColor);
    }

    private void updateUI(final Organization organization)
    {
        // The logo wins over the photo. An organization with only a photo shows the photo, and one
        // with neither hides the image view, leaving the progress bar as the layout sets it.
        ImageAsset image = organization.logo != null ? organization.logo : organization.photo;
        if (image == null)
        {
            this.logoImageView.setVisibility(View.GONE);
        }
        else
        {
            this.logoImageView.setAsset(image, 0, this.progressBar);
        }

        this.nameTextView.setText(organization.name);
        this.tagLineTextView.setText(organization.tagLine);
        this.shortDescriptionTextView.setText(organization.shortDescription);
        this.longDescriptionTextView.setText(organization.longDescription);

        // A null or empty URL hides the website button, so it never shows without a listener.
        if (ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl))
        {
            this.websiteButton.setVisibility(View.GONE);
        }
        else
        {
            this.websiteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Website.getValue());
                    LauncherUtilities.openUrl(getActivity(), organization.webSiteUrl);
                }
            });
        }

        // Directions and phone both come from the main location. With no main location, both
        // buttons are hidden and the method stops here.
        final OrganizationLocation location = organization.getMainLocation();
        if (location == null)
        {
            this.directionsButton.setVisibility(View.GONE);
            this.phoneButton.setVisibility(View.GONE);
            return;
        }

        this.directionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Logs the location id as a LocationId parameter. It then opens a Google Maps
                // search whose query is the full address, URL-encoded so spaces and commas survive
                // in the link.
                StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Directions.getValue(), "LocationId", String.valueOf(location.id));
                LauncherUtilities.openUrl(getActivity(), "http://maps.google.com/maps?q=" + Uri.encode(location.getFullAddressString(false)));
            }
        });

        // A main location without a phone number keeps the directions button but hides the phone
        // one.
        if (ApiUtilities.isStringNullOrEmpty(location.phoneNumber))
        {
            this.phoneButton.setVisibility(View.GONE);
        }
        else
        {
            // The button shows the number itself, and a tap passes that same number to
            // LauncherUtilities.callNumber.
            this.phoneButton.setText(location.phoneNumber);
            this.phoneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Phone.getValue());
                    LauncherUtilities.callNumber(getActivity(), location.phoneNumber);
                }
            });
        }
    }
}
