/*
 * Shows a QR code for the string passed in the "common_qrcode_string" extra, and closes the screen
 * when the code or its container is tapped. QRGenerateUtil encodes the string off the main thread
 * and fills the image view when it is done.
 */
package com.zaldefen.guess.business.main.ui.zxing;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.StringUtil;

public class Generatectivity extends BaseActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_generate);
		String codeStr = getIntent().getStringExtra("common_qrcode_string");
		ImageView imgQrCode = (ImageView) findViewById(R.id.iv_qrcode);
		View containerView = findViewById(R.id.ll_code_container);
		// One listener serves both views, so a tap on the image or its container closes the
		// screen, even while the code is still being made.
		View.OnClickListener dismissListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		imgQrCode.setOnClickListener(dismissListener);
		containerView.setOnClickListener(dismissListener);
		// When StringUtil reports the string empty, the user gets a failure toast and the screen
		// closes before any background work starts.
		if (StringUtil.isEmpty(codeStr)) {
			Alert.Toast(R.string.main_qrcode_failure);
			finish();
			return;
		}
		QRGenerateUtil.generateQr(codeStr, imgQrCode);
	}
}
