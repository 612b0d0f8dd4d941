/*
 * Lays out one notification. After inflation it finds the title, date and message views and
 * colours them from the current theme. configCell writes a notification's fields into them,
 * formatting the sent date with NewsView.formatDate so these rows match the news feed's dates.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppUI.R;

/**
 * A row of the notifications list: title, date sent and message.
 */
public class NotificationsListItem extends LinearLayout {

    //region Variables
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView messageTextView;
    //endregion

    //region Constructors
    public NotificationsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Initialization
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTextView = findViewById(R.id.titleTextView);
        dateTextView = findViewById(R.id.dateTextView);
        messageTextView = findViewById(R.id.messageTextView);

        titleTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
        dateTextView.setTextColor(ThemeManager.currentTheme.mediumTextColor);
        messageTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
    }
    //endregion

    //region Public Methods
    public void configCell(Notification notification) {
        titleTextView.setText(notification.title);
        // A notification with no sent date shows an empty date line, since formatDate returns an
        // empty string for null.
        dateTextView.setText(NewsView.formatDate(notification.sentDate));
        messageTextView.setText(notification.message);
    }
    //endregion
}
