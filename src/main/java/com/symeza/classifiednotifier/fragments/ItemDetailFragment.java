/*
 * Shows one ad in a WebView, with an optional image above it, taking the "description" and "image"
 * values from the fragment's arguments. ModifiedWebViewClient handles link taps: it hands tel, sms
 * and mailto links to other apps and loads http and https pages in this same WebView.
 */
package com.symeza.classifiednotifier.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.symeza.classifiednotifier.R;

public class ItemDetailFragment extends Fragment {

  private static final String TAG = ItemDetailFragment.class.getSimpleName();
  private static final int DEFAULT_FONT_SIZE = 20;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.item_detail_layout, container,
        false);

    WebView webView = (WebView) rootView.findViewById(R.id.detailWebView);
    webView.setWebViewClient(new ModifiedWebViewClient());

    configureWebView(webView.getSettings());

    // The fragment must be created with an arguments bundle; both values are read from it without
    // a null check.
    Bundle args = getArguments();

    String data = args.getString("description", "");
    ImageView imgView = (ImageView) rootView.findViewById(R.id.imageView1);

    byte[] imgData = args.getByteArray("image");

    if (imgData != null) {
      Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

      // Setting the minimum size to the full display size in pixels makes the image take up at
      // least one screen.
      imgView.setMinimumHeight(dm.heightPixels);
      imgView.setMinimumWidth(dm.widthPixels);

      imgView.setImageBitmap(bm);
    } else {
      // The placeholder text is used only when there is no image and no description. A lone image
      // with an empty description is shown as it is.
      if (data == null || data.isEmpty()) {
        data = "No description and image";
      }
    }

    SpannableString spannableString = new SpannableString(data);

    final int linkifyAll = (Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS
        | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
    Linkify.addLinks(spannableString, linkifyAll);

    // With a null base URL, the description is rendered as HTML, so any markup it contains is
    // displayed rather than shown as text.
    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

    return rootView;
  }

  private void configureWebView(WebSettings settings) {
    settings.setDefaultTextEncodingName("utf-8");
    settings.setDefaultFontSize(DEFAULT_FONT_SIZE);
  }

  protected class ModifiedWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(intent);
      } else if (url.startsWith("sms:")) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The address extra is the URL with the scheme removed; for example, "sms:12345" becomes
        // "12345".
        sendIntent.putExtra("address", url.replace("sms:", ""));
        sendIntent.setType("vnd.android-dir/mms-sms");
        try {
          startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
          // no messaging app; the link is dropped like other schemes
        }
      } else if (url.startsWith("http:") || url.startsWith("https:")) {
        view.loadUrl(url);
      } else if (url.startsWith("mailto:")) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
      }

      return true;
    }
  }
}
