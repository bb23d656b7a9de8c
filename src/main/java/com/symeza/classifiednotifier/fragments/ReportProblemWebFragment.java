/*
 * A web fragment that always shows one fixed contact page. It sets a mobile user agent through
 * WebConfigurator and sets the action bar title in onStart. loadUrl ignores its pageUrl argument
 * and always loads CONTACT_FORM.
 */
package com.symeza.classifiednotifier.fragments;

import android.support.v7.app.AppCompatActivity;

import com.symeza.classifiednotifier.R;
import com.symeza.classifiednotifier.web.WebConfigurator;

public class ReportProblemWebFragment extends BaseWebFragment {

  public static final String CONTACT_FORM = "https://www.app-vendor.example/contact.html";
  
  @Override
  protected void configureWeb() {
    WebConfigurator config = new WebConfigurator();
    config.setMobileUserAgent(true);
    config.configureWebView(getWebView().getSettings());
  }
  
  @Override
  public void onStart() {
    super.onStart();
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.report_problem));
  }
  
  @Override
  protected void loadUrl(String pageUrl) {
    getWebView().loadUrl(CONTACT_FORM);
  }
}
