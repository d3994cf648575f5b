package com.zaldefen.guess.business.store.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

/**
 * The credits mall: a WebView of the url extra under a title bar coloured by the navColor and
 * titleColor extras ("#rrggbb"). The page asks to share or to log in through the JavaScript
 * object "credits" (share(url, thumbnail, title, subtitle), login()); both go to the static
 * creditsListener, which the opening screen sets.
 */
public class CreditActivity extends BaseActivity {

	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

		void onLoginClick(WebView webView, String currentUrl);
	}

	public static CreditsListener creditsListener;

	private WebView mWebView;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		Intent intent = getIntent();
		initActionBar(intent.getStringExtra("navColor"), intent.getStringExtra("titleColor"));
		mWebView = (WebView) findViewById(R.id.credit_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new CreditsBridge(), "credits");
		// Links open inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}

	private void initActionBar(String navColor, String titleColor) {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		back.setImageResource(R.drawable.ic_common_back);
		TextView title = actionBar.setTitle(R.string.title_credit);
		if (navColor != null) {
			actionBar.setBackgroundColor(Color.parseColor(navColor));
		}
		if (titleColor != null) {
			title.setTextColor(Color.parseColor(titleColor));
		}
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		operationLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called by the page off the main thread; the listener is told on the main thread.
	 */
	private class CreditsBridge {

		@JavascriptInterface
		public void share(final String url, final String thumbnail, final String title, final String subtitle) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null) {
						creditsListener.onShareClick(mWebView, url, thumbnail, title, subtitle);
					}
				}
			});
		}

		@JavascriptInterface
		public void login() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null) {
						creditsListener.onLoginClick(mWebView, mWebView.getUrl());
					}
				}
			});
		}
	}
}
