/*
 * Shows a fixed contact form in the shared web fragment. It uses a mobile user agent and replaces
 * the action bar title with a custom view carrying the supplier-request title. Whatever URL the
 * base class asks for, the same form is loaded.
 */
package com.symeza.classifiednotifier.fragments;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.web.WebConfigurator;

public class SupplierRequestWebFragment extends BaseWebFragment {

	public static final String CONTACT_FORM = "https://www.vendor-site.example/contact.html";

	@Override
	protected void configureWeb() {
		WebConfigurator config = new WebConfigurator();
		config.setMobileUserAgent(true);
		config.configureWebView(getWebView().getSettings());
	}

	@Override
	public void onStart() {
		super.onStart();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.supplier_request_title));
	}

	@Override
	protected void updateTitle(ActionBar actionBar, String title) {
		// The inflated view has no parent, and its text is fixed, so the title argument is
		// ignored.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.titleview, null);
		v.requestFocus();

		TextView tv = (TextView) v.findViewById(R.id.title);

		tv.setText(getResources().getString(R.string.supplier_request_title));

		actionBar.setCustomView(v);
	}

	@Override
	protected void loadUrl(String pageUrl) {
		// pageUrl is ignored, so every load request opens the contact form.
		getWebView().loadUrl(CONTACT_FORM);
	}
}
