/*
 * Draws one plain news item and lets it be shared. onFinishInflate finds and themes the views and
 * sets up the share button; configCell stores the event and owning NewsFragment and fills title,
 * date, description and picture. The static formatDate and showImage are also used by the
 * social-network cells and the notification rows. All of them therefore share one date pattern and
 * the same rule of hiding the picture when there is none.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ShareManager.ShareChooser;
import com.veltedor.MyAppAPI.Managers.ShareManager.SharedItem;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A plain news cell: title, date, picture and description, with a share button. A tap on the
 * description is reported to NewsFragment by NewsArrayAdapter.
 */
public class NewsView extends LinearLayout {

    //region Variables
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());

    /**
     * Package-visible so NewsFragment.onItemClicked can read the tapped cell's event; set only by
     * configCell.
     */
    NewsEvent newsEvent;
    /**
     * The owning fragment; its activity hosts the share chooser.
     */
    private NewsFragment newsFragment;

    private TextView titleTextView;
    private TextView dateTextView;
    private ImageAssetImageView imageView;
    private ProgressBar progressBar;
    private TextView descriptionTextView;
    private Button shareButton;
    //endregion

    //region Constructors
    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Initialization
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTextView = findViewById(R.id.titleTextView);
        dateTextView = findViewById(R.id.dateTextView);
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        shareButton = findViewById(R.id.shareButton);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the title and description on separate lines, adding the URL on a third line
                // only when there is one. For example, title "Open day", description "Doors at 9"
                // and no URL give "Open day\nDoors at 9".
                String text = newsEvent.title + "\n" + newsEvent.description
                        + (ApiUtilities.isStringNullOrEmpty(newsEvent.url) ? "" : "\n" + newsEvent.url);
                // The statistics content type comes from the feed type's enum name. The item id
                // and the built text are passed along, and the last argument is null.
                ShareChooser.share(new SharedItem(newsFragment.getActivity(),
                        StatisticsManager.ContentType.ContentTypeFromString(newsEvent.newsFeedType.name()), newsEvent.id, text, null));
            }
        });

        applyTheme();
    }
    //endregion

    //region UI Methods
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        titleTextView.setTextColor(theme.darkTextColor);
        dateTextView.setTextColor(theme.mediumTextColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        shareButton.setTextColor(theme.accentColor);
    }

    /**
     * The feed's date text; empty when the item has no date.
     */
    static String formatDate(Date date) {
        // A null date gives an empty string, so the date view is blank rather than failing.
        // Otherwise the pattern gives the full month name, the day unpadded and a four-digit year,
        // with month names in the device's default locale.
        return date == null ? "" : dateFormat.format(date);
    }

    /**
     * The item's picture, or no picture view at all when it has none.
     */
    static void showImage(ImageAsset image, ImageAssetImageView imageView, ProgressBar progressBar) {
        // With no image, both the picture and its progress bar are hidden. The else branch makes
        // the picture visible again, since an earlier call for another item may have hidden it.
        if (image == null) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setAsset(image, 0, progressBar);
        }
    }
    //endregion

    //region Public Methods
    public void configCell(NewsEvent newsEvent, NewsFragment newsFragment) {
        this.newsEvent = newsEvent;
        this.newsFragment = newsFragment;

        titleTextView.setText(newsEvent.title);
        dateTextView.setText(formatDate(newsEvent.postedDate));
        descriptionTextView.setText(newsEvent.description);
        showImage(newsEvent.image, imageView, progressBar);
    }
    //endregion
}
