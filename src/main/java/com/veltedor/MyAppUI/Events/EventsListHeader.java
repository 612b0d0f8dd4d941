package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.util.AttributeSet;

import com.veltedor.MyAppUI.Shared.SimpleListHeader;

/**
 * The day header above that day's events: a SimpleListHeader in the theme's dark colour.
 */
public class EventsListHeader extends SimpleListHeader {

	//region Constructors
	public EventsListHeader(Context context, AttributeSet attrs) {
		// Only the (Context, AttributeSet) constructor exists, so this header is meant to be
		// inflated from layout XML.
		super(context, attrs);
	}
	//endregion
}
