/*
 * Shows a web page inside a fragment: onCreateView inflates the layout, configures the web view
 * and loads urlString through loadUrl. urlString is read once, when the view is created, so
 * changing it afterwards does not reload the page.
 */
package com.veltedor.MyAppUI.Extensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppUI.R;

public class WebFragment extends Fragment {

	// Url to load in the web view
	public String urlString;

	// Reference to the web view
	private WebView webViewContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
															 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_web, container, false);

		// Settings are applied before loadUrl runs, so the first page loads with JavaScript, DOM
		// storage and zoom already enabled.
		webViewContent = (WebView) view.findViewById(R.id.webViewContent);
		webViewContent.getSettings().setJavaScriptEnabled(true);
		webViewContent.getSettings().setDomStorageEnabled(true);
		webViewContent.getSettings().setBuiltInZoomControls(true);

		// loadUrl uses webViewContent, so it has to run after the lookup above.
		loadUrl();

		return view;
	}

	private void loadUrl() {

		// Open the URL
		webViewContent.setWebChromeClient(new WebChromeClient());
		webViewContent.loadUrl(urlString);
	}
}
