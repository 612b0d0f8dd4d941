/*
 * A list row that shows one sponsor's logo, name, description and web address. onFinishInflate
 * looks up the views, wires the address link and applies the theme colours; configCell then fills
 * the views for a sponsor. Tapping the address logs a SponsorLinkViewed event and opens the
 * sponsor's url through LauncherUtilities.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * A sponsor of a detailed category: logo, name, description and a link to its web site.
 */
public class SponsorsDetailListItem extends LinearLayout {
    private ImageAssetImageView logoImageView;
    private ProgressBar progressBar;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView linkTextView;

    /**
     * Set by configCell and read by the link's click handler, so configCell must run before the
     * link can be tapped.
     */
    private Sponsor sponsor;

    public SponsorsDetailListItem (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate () {
        super.onFinishInflate();

        logoImageView = (ImageAssetImageView)findViewById(R.id.logoImageView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
        linkTextView = (TextView)findViewById(R.id.linkTextView);

        linkTextView.setOnClickListener(new OnClickListener() {
            @Override public void onClick (View v) {
                StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorLinkViewed, sponsor.id);
                // The cast requires the row to be inflated with an Activity as its context.
                LauncherUtilities.openUrl((Activity)getContext(), sponsor.url);
            }
        });

        applyTheme();
    }

    private void applyTheme () {
        ApplicationTheme theme = ThemeManager.currentTheme;
        nameTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        linkTextView.setTextColor(theme.accentColor);
    }

    public void configCell (Sponsor sponsor) {
        this.sponsor = sponsor;
        nameTextView.setText(sponsor.name);
        descriptionTextView.setText(sponsor.description);
        // The url is shown as stored; LauncherUtilities adds a scheme only when it opens the
        // address.
        linkTextView.setText(sponsor.url);

        // With no logo, the image view is hidden so the row closes up. Rows can be bound again, so
        // the other branch sets it back to VISIBLE.
        if (sponsor.logo == null) {
            logoImageView.setVisibility(GONE);
        } else {
            logoImageView.setVisibility(VISIBLE);
            logoImageView.setAsset(sponsor.logo, 0, progressBar);
        }
    }
}
