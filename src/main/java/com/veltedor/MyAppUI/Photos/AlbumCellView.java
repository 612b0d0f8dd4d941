/*
 * Draws one album row. The views are found and themed once after inflation. configCell then fills
 * them for each album with the name, a photo-and-video count line, and either the cover or no
 * image.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

/**
 * An album row: its cover image, its name and how many photos and videos it holds.
 */
public class AlbumCellView extends LinearLayout {

    private ImageAssetImageView imageView;
    private ProgressBar progressBar;
    private TextView nameTextView;
    private TextView countTextView;

    public AlbumCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        nameTextView = findViewById(R.id.nameTextView);
        countTextView = findViewById(R.id.countTextView);

        applyTheme();
    }

    public void configCell(Album album) {
        nameTextView.setText(album.name);
        // The words stay plural whatever the counts, so 1 photo and 0 videos reads "1 Photos, 0
        // Videos".
        countTextView.setText(album.photoCount + " Photos, " + album.videoCount + " Videos");

        // An empty album has no cover.
        if (album.coverImage == null) {
            // Clearing the drawable keeps a cover set by an earlier configCell call from staying
            // on an album that has none.
            imageView.setImageDrawable(null);
            progressBar.setVisibility(View.GONE);
        } else {
            imageView.setAsset(album.coverImage, 300, progressBar);
        }
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        // Only the background and the name are themed here; the count line keeps its layout
        // colour.
        setBackgroundColor(theme.lightBGColor);
        nameTextView.setTextColor(theme.darkTextColor);
    }
}
