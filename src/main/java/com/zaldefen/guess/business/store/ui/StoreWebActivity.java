/*
 * Shows the detail page of one Goods item in a WebView, titled with the item's name. onCreate
 * reads the item from the "goods" intent extra, configures the WebView and its progress bar, loads
 * getDetailUrl and then builds the action bar. The bar's left icon finishes the activity and its
 * right area reloads the page. The WebView is destroyed in onDestroy.
 */
package com.zaldefen.guess.business.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.module.Goods;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

public class StoreWebActivity extends BaseActivity {

    private Goods mGoods;
    private WebView mStoreWeb;
    private ProgressBar mBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_web);

        Intent intent = getIntent();
        // The extra must be present: a missing item makes getDetailUrl here and getName in
        // initActionBar throw NullPointerException.
        mGoods = (Goods) intent.getSerializableExtra("goods");
        mStoreWeb = (WebView) findViewById(R.id.store_goods_web);
        mBar = (ProgressBar) findViewById(R.id.store_goods_web_progressbar);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and only goes to
        // the network when nothing is cached.
        mStoreWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mStoreWeb.getSettings().setJavaScriptEnabled(true);
        mStoreWeb.getSettings().setDisplayZoomControls(true);
        mStoreWeb.getSettings().setSupportZoom(true);
        mStoreWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value, e.g. 40, sets the bar to 40 and makes
                // it visible again, so it reappears for each new load.
                if (newProgress==100) {
                    mBar.setVisibility(View.INVISIBLE);
                } else {
                    mBar.setProgress(newProgress);
                    mBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mStoreWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });
        loadUrl(mGoods.getDetailUrl());
        initActionBar();
    }

    public void loadUrl(String url) {
        mStoreWeb.loadUrl(url);
        mStoreWeb.reload();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        mStoreWeb.destroy();
        super.onDestroy();
    }

    private void initActionBar () {
        QCActionBar actionBar = (QCActionBar) findViewById(R.id.store_action_bar);
        ImageView rightView = (ImageView) actionBar.findViewById(R.id.bar_right);
        ImageView leftView = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operatorLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        TextView title = (TextView) actionBar.findViewById(R.id.title);

        leftView.setImageResource(R.drawable.ic_common_back);
        rightView.setImageResource(R.drawable.ic_store_refresh);
        title.setText(mGoods.getName());
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right area reloads the current page, matching the refresh icon set above.
        operatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mStoreWeb.reload();
            }
        });
    }
}
