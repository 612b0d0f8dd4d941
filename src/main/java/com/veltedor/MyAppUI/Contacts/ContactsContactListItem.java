/*
 * A contacts row built from a layout. Once inflated, it finds its child views and colours them
 * from the current theme, and is then filled by one of two public configCell overloads. Both
 * reduce a Member or a Contact to name, title, phone, email, statistics action type and id, and
 * hand them to one private configCell. That method sets the texts, hides empty parts, and wires
 * the phone and email taps to log an event and then launch the call or mail. Each configCell call
 * sets every visibility, listener and margin anew, so a row can be filled again for another item.
 */
package com.veltedor.MyAppUI.Contacts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * A row of the contacts list: a directory member or a department's contact, with a phone and an
 * email action that are counted as statistics.
 */
public class ContactsContactListItem extends FrameLayout {

    //region Variables
    private View contentLayout;
    private TextView nameTextView;
    private TextView titleTextView;
    private TextView phoneButton;
    private TextView emailButton;
    //endregion

    //region Constructors
    public ContactsContactListItem(Context context, AttributeSet attrs) {
        // Only the XML inflation constructor exists, so the row must come from a layout, and its
        // view fields stay null until onFinishInflate.
        super(context, attrs);
    }
    //endregion

    //region Initialization
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These IDs must exist in the row's layout; a missing one leaves its field null, and
        // applyTheme then fails.
        contentLayout = findViewById(R.id.contentLayout);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        phoneButton = (TextView) findViewById(R.id.phoneButton);
        emailButton = (TextView) findViewById(R.id.emailButton);

        FontManager.markAsIconContainer(this, FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf"));
        // Runs after the lookups because it colours the views just found.
        applyTheme();
    }
    //endregion

    //region UI Methods
    private void applyTheme() {
        // The theme is read once, at inflation; a later change to ThemeManager.currentTheme does
        // not recolour rows that already exist.
        ApplicationTheme theme = ThemeManager.currentTheme;
        nameTextView.setTextColor(theme.darkTextColor);
        titleTextView.setTextColor(theme.mediumTextColor);
        phoneButton.setTextColor(theme.iconColor);
        emailButton.setTextColor(theme.iconColor);
    }
    //endregion

    //region Public Methods
    public void configCell(Member member, int rightMarginPx) {
        // A member without professionalInfo passes a null title, which hides the title line.
        configCell(member.fullName(), member.professionalInfo == null ? null : member.professionalInfo.title,
                member.phoneNumber, member.emailAddress, StatisticsManager.ActionType.MemberCommunication, member.id, rightMarginPx);
    }

    /**
     * A contact without a title shows its department's name instead.
     */
    public void configCell(Contact contact, Department department, int rightMarginPx) {
        // department is read only when the contact has no title, and must then be non-null; for
        // example, title "" in a department named "Finance" shows "Finance".
        configCell(contact.name, ApiUtilities.isStringNullOrEmpty(contact.title) ? department.name : contact.title,
                contact.phoneNumber, contact.email, StatisticsManager.ActionType.ContactCommunication, contact.id, rightMarginPx);
    }
    //endregion

    //region Private Methods
    private void configCell(String name, String title, final String phoneNumber, final String email,
                            final StatisticsManager.ActionType actionType, final int id, int rightMarginPx) {
        nameTextView.setText(name);
        titleTextView.setText(title);
        // Null and "" both hide the title line, so it takes no space in the row.
        titleTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(title) ? GONE : VISIBLE);

        // A hidden button still gets its listener, but a GONE view can't be tapped, so an empty
        // number is never dialled.
        phoneButton.setVisibility(ApiUtilities.isStringNullOrEmpty(phoneNumber) ? GONE : VISIBLE);
        phoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before launching, tagged with the contact type's numeric
                // value as text under "ContactType".
                StatisticsManager.logEvent(actionType, id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));
                // The cast requires the row to be inflated with an Activity as its context.
                LauncherUtilities.callNumber((Activity) getContext(), phoneNumber);
            }
        });
        emailButton.setVisibility(ApiUtilities.isStringNullOrEmpty(email) ? GONE : VISIBLE);
        emailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the phone action, with the email contact type.
                StatisticsManager.logEvent(actionType, id, "ContactType", String.valueOf(StatisticsManager.ContactType.Email.getValue()));
                LauncherUtilities.email((Activity) getContext(), email);
            }
        });

        // Keeps the actions clear of the fast-scroll index when it shows.
        ((MarginLayoutParams) contentLayout.getLayoutParams()).rightMargin = rightMarginPx;
        // Changing the layout params in place does not trigger a new layout, so one is requested
        // here.
        contentLayout.requestLayout();
    }
    //endregion
}
