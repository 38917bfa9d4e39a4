/*
 * Shows a privacy policy page in a WebView on the home screen, with a progress bar visible while
 * pages load. onCreateView inflates the layout, sets the toolbar title through the hosting
 * HomeActivity, installs myWebClient and starts the load. The client hides the loader when a page
 * finishes and shows it again for each link followed.
 */
package com.milefen.krishtrackgps.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.util.Apputils;

public class FragmentPrivacyPolicy extends BaseFragment {
    private View rootView;
    WebView weblink;
    ProgressBar loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.privacy, container, false);
        // The cast on the next line assumes the host activity is HomeActivity.
        Apputils.pagepos = 2;
        ((HomeActivity)getActivity()).textViewToolBarTitle.setText("Privacy Policy");

        weblink = rootView.findViewById(R.id.weblink);
        loader = rootView.findViewById(R.id.loader);


        // The client is installed before loadUrl so that the first page's finish event reaches it
        // and hides the loader.
        weblink.setWebViewClient(new myWebClient());
        weblink.getSettings().setJavaScriptEnabled(true);
        weblink.loadUrl("http://policy.example/privacy2.html");
        loader.setVisibility(View.VISIBLE);
        return rootView;
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true after loading the URL into this same view keeps link navigation
            // inside the fragment. The loader stays up until onPageFinished.
            loader.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loader.setVisibility(View.GONE);
        }

    }
}
