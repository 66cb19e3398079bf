package com.obvedex.ui.Activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obvedex.R;

public class WebViewActivity extends AppCompatActivity {

    WebView webview;
    String screenName;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, and the support action bar
        // is hidden as well to remove the title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_web_view);
        webview = findViewById(R.id.webview);
        screenName = getIntent().getExtras().getString("screenName");

        // Names are matched ignoring case: privacy_policy, terms_condition and support each select
        // a page.
        if(screenName.equalsIgnoreCase("privacy_policy")){
            url = "https://www.cardtools.example/privacy-policy/";
        }else if(screenName.equalsIgnoreCase("terms_condition")){
            url = "https://www.cardtools.example/terms-of-service/";
        }else if(screenName.equalsIgnoreCase("support")){
            url = "https://www.cardtools.example/contact-us/";
        }
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Back with no history finishes the activity; any
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return false;
    }
}
