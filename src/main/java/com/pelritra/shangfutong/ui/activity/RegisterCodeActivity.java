/*
 * Shows the url extra as a 480 by 480 pixel QR code and closes when back is tapped.
 */
package com.pelritra.shangfutong.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelritra.shangfutong.R;
import com.xys.libzxing.zxing.encoding.EncodingUtils;
import com.zhy.autolayout.AutoLayoutActivity;

public class RegisterCodeActivity extends AutoLayoutActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.iv_show_qrcode);
		String qrUrl = getIntent().getStringExtra("url");
		// The bitmap is built once, when the screen is created, and null is passed as the last
		// argument.
		Bitmap qrBitmap = EncodingUtils.createQRCode(qrUrl, 480, 480, null);
		iv.setImageBitmap(qrBitmap);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
		}
	}
}
