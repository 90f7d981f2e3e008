/*
 * Shows one bundled asset image, full width and without margins, in a WebView with JavaScript
 * turned off, and connects the WebView to the tabs adapter.
 */
package com.zalvivio.fragments.feeds;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.zalvivio.activities.MainActivity;
import com.zalvivio.utils.WebViewSupportFragment;

public class WhatsZalvivioScrollFragment extends WebViewSupportFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      ((MainActivity) getActivity()).mTabsAdapter.connectWebView0(getWebView());
      
      getWebView().getSettings().setJavaScriptEnabled(false);
      getWebView().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

      String html = "<html>\n"
                  + "<body style=\"margin:0;padding:0;\"><img src=\"what_zalvivio.jpg\" width=\"100%\"></body></html>";                
      // The base url points at the app's assets folder, so the relative src in the page loads the
      // image from there.
      getWebView().loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

    
   }
}
