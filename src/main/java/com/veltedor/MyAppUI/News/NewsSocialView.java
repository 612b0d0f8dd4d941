/*
 * Base for the social-network news cells. After inflation it finds its views, colours the source
 * label through the subclass's getNetworkColor and the rest from the theme, and installs a tap
 * handler. configCell later stores the event and activity that the tap uses, and fills the text
 * and image through NewsView's static helpers. Subclasses choose only the network colour.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * A cell for a post from a social network: the network's name in its colour, the post's text, date
 * and picture; a tap opens the post.
 */
abstract class NewsSocialView extends LinearLayout {

    //region Variables
    private NewsEvent newsEvent;
    /**
     * Kept from configCell for the tap handler, which opens the event's URL from this activity.
     */
    private FragmentActivity activity;

    private TextView sourceTextView;
    private TextView dateTextView;
    private ImageAssetImageView imageView;
    private ProgressBar progressBar;
    private TextView descriptionTextView;
    //endregion

    //region Constructors
    NewsSocialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Initialization
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sourceTextView = findViewById(R.id.sourceTextView);
        dateTextView = findViewById(R.id.dateTextView);
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        descriptionTextView = findViewById(R.id.descriptionTextView);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads newsEvent and activity at tap time, so the cell opens whatever event
                // configCell set last.
                LauncherUtilities.openUrl(activity, newsEvent.url);
            }
        });

        // The source colour is set once here because each subclass stands for one fixed network.
        sourceTextView.setTextColor(getNetworkColor());
        dateTextView.setTextColor(ThemeManager.currentTheme.mediumTextColor);
        descriptionTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
    }
    //endregion

    /**
     * The network's colour from the current theme.
     */
    abstract int getNetworkColor();

    //region Public Methods
    public void configCell(NewsEvent newsEvent, FragmentActivity activity) {
        this.newsEvent = newsEvent;
        this.activity = activity;

        // The label is the feed type's enum constant name as it stands, with no lookup of a
        // display string.
        sourceTextView.setText(newsEvent.newsFeedType.name());
        dateTextView.setText(NewsView.formatDate(newsEvent.postedDate));
        descriptionTextView.setText(newsEvent.description);
        NewsView.showImage(newsEvent.image, imageView, progressBar);
    }
    //endregion
}
