/*
 * Collects thirteen merchant fee values, filled in first from the server's defaults, and submits
 * them to get a registration link, which RegisterCodeActivity then shows as a QR code. onCreate
 * binds the inputs before loadDefaultFee starts, because the default-fee reply writes into those
 * inputs. Submitting requires every field to be non-blank. While the request runs, a loading
 * dialog is shown and the next button is disabled, and both are restored when the request
 * completes or fails. A reply code of 03000002 from either request sends the user to StartActivity
 * and closes all screens.
 */
package com.pelritra.shangfutong.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantJoinDefaultFee;
import com.pelritra.shangfutong.common.bean.RegisterUrl;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.LoadingDialogHelper;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterCodeApplyActivity extends AutoLayoutActivity implements View.OnClickListener {
	private EditText cFeeRateInput;
	private EditText dFeeRateInput;
	private EditText dFeeMaxInput;
	private EditText wxFeeRateInput;
	private EditText bbFeeRateInput;
	private EditText ycFeeRateInput;
	private EditText ydFeeRateInput;
	private EditText d0FeeRateInput;
	private EditText d0SingleCashDrawalInput;
	private EditText eposD0FeeRateInput;
	private EditText eposD0SingleCashDrawalInput;
	private EditText eposCqFeeRateInput;
	private EditText eposDqFeeRateInput;
	private Button nextButton;
	/**
	 * Set by submitRegisterApply; each end of that request cancels it only if it is not null and
	 * still showing.
	 */
	Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_code_apply);

		initViews();
		
		loadDefaultFee();
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.next_s);
		nextButton.setOnClickListener(this);
		cFeeRateInput = (EditText) findViewById(R.id.cFeeRate);
		dFeeRateInput = (EditText) findViewById(R.id.dFeeRate);
		dFeeMaxInput = (EditText) findViewById(R.id.dFeeMax);
		wxFeeRateInput = (EditText) findViewById(R.id.wxFeeRate);
		bbFeeRateInput = (EditText) findViewById(R.id.bbFeeRate);
		ycFeeRateInput = (EditText) findViewById(R.id.ycFeeRate);
		ydFeeRateInput = (EditText) findViewById(R.id.ydFeeRate);
		d0FeeRateInput = (EditText) findViewById(R.id.d0FeeRate);
		d0SingleCashDrawalInput = (EditText) findViewById(R.id.d0SingleCashDrawal);
		eposD0FeeRateInput = (EditText) findViewById(R.id.eposD0FeeRate);
		eposD0SingleCashDrawalInput = (EditText) findViewById(R.id.eposD0SingleCashDrawal);
		eposCqFeeRateInput = (EditText) findViewById(R.id.eposCqFeeRate);
		eposDqFeeRateInput = (EditText) findViewById(R.id.eposDqFeeRate);
	}

	/**
	 * True only when CommonUtil.isBlank rejects none of the thirteen inputs; the check stops at
	 * the first blank one.
	 */
	private boolean checkInputsFilled() {
		return !(CommonUtil.isBlank(cFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(dFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(dFeeMaxInput.getText().toString())
				|| CommonUtil.isBlank(wxFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(bbFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(ycFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(ydFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(d0FeeRateInput.getText().toString())
				|| CommonUtil.isBlank(d0SingleCashDrawalInput.getText().toString())
				|| CommonUtil.isBlank(eposD0FeeRateInput.getText().toString())
				|| CommonUtil.isBlank(eposD0SingleCashDrawalInput.getText().toString())
				|| CommonUtil.isBlank(eposCqFeeRateInput.getText().toString())
				|| CommonUtil.isBlank(eposDqFeeRateInput.getText().toString()));
	}

	private void submitRegisterApply() {
		progressDialog = LoadingDialogHelper.showLoadingDialog(this, "请稍候...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("cFeeRate", cFeeRateInput.getText().toString());
		params.put("dFeeRate", dFeeRateInput.getText().toString());
		params.put("dFeeMax", dFeeMaxInput.getText().toString());
		// wxFeeRateInput is sent as wxchatPayFeeRate and bbFeeRateInput as alipayFeeRate; every
		// other key matches its input's name without the Input suffix.
		params.put("wxchatPayFeeRate", wxFeeRateInput.getText().toString());
		params.put("alipayFeeRate", bbFeeRateInput.getText().toString());
		params.put("ycFeeRate", ycFeeRateInput.getText().toString());
		params.put("ydFeeRate", ydFeeRateInput.getText().toString());
		params.put("d0FeeRate", d0FeeRateInput.getText().toString());
		params.put("d0SingleCashDrawal", d0SingleCashDrawalInput.getText().toString());
		params.put("eposD0FeeRate", eposD0FeeRateInput.getText().toString());
		params.put("eposD0SingleCashDrawal", eposD0SingleCashDrawalInput.getText().toString());
		params.put("eposCqFeeRate", eposCqFeeRateInput.getText().toString());
		params.put("eposDqFeeRate", eposDqFeeRateInput.getText().toString());
		// Disabled before sending so another tap cannot start a second request; onCompleted and
		// onError enable it again.
		nextButton.setEnabled(false);
		NetWorks.GetRegisterUrl(params, this, new Subscriber() {
			@Override
			public void onCompleted() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				nextButton.setEnabled(true);
			}

			@Override
			public void onError(Throwable e) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				nextButton.setEnabled(true);
			}

			@Override
			public void onNext(Object t) {
				handleResult((CommonData) t);
			}

			public void handleResult(CommonData commonData) {
				if (commonData.getCode().equals("00")) {
					// Code, message and data are joined into one string, which
					// GsonUtil.gsonToObject gets together with the data and the sign to build
					// RegisterUrl.
					String allData = commonData.getCode() + commonData.getMessage() + commonData.getData();
					RegisterUrl r = GsonUtil.gsonToObject(allData, commonData.getData(), commonData.getSign(),
							RegisterUrl.class);
					// A blank regUrl leaves this form open with no message; the dialog still
					// closes when the request completes.
					if (!CommonUtil.isBlank(r.getRegUrl())) {
						Intent intent = new Intent(RegisterCodeApplyActivity.this, RegisterCodeActivity.class);
						intent.putExtra("url", r.getRegUrl());
						startActivity(intent);
						// Closing the form means back from the QR screen does not return to it.
						finish();
					}
				} else {
					ToastUtil.show(RegisterCodeApplyActivity.this, commonData.getMessage());
					if(commonData.getCode().equals("03000002")) {
	    		    	Intent intent;
	    		    	StartActivity.startPage = 1;
	    				intent = new Intent(RegisterCodeApplyActivity.this, StartActivity.class);
	    				startActivity(intent);
	    				AppManager.getInstance().finishAllActivity();
	    		    }
				}
			}
		});
	}
	
	private void loadDefaultFee() {
		// Called with null for the parameter map.
		NetWorks.AppMerchantJoinDefaultFee(null, this, new Subscriber() {
			@Override
			public void onCompleted() {
			}

			// Failures are ignored, leaving the inputs empty for the user to fill in by hand.
			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(Object t) {
				handleResult((CommonData) t);
			}

			public void handleResult(CommonData commonData) {
				if (commonData.getCode().equals("00")) {
					String allData = commonData.getCode() + commonData.getMessage() + commonData.getData();
					MerchantJoinDefaultFee r = GsonUtil.gsonToObject(allData, commonData.getData(), commonData.getSign(),
							MerchantJoinDefaultFee.class);
					// Each default overwrites its input, so anything typed before the reply
					// arrives is replaced.
					cFeeRateInput.setText(r.getcFeeRate());
					dFeeRateInput.setText(r.getdFeeRate());
					dFeeMaxInput.setText(r.getdFeeMax());
					wxFeeRateInput.setText(r.getWxFeeRate());
					bbFeeRateInput.setText(r.getBbFeeRate());
					ycFeeRateInput.setText(r.getYcFeeRate());
					ydFeeRateInput.setText(r.getYdFeeRate());
					d0FeeRateInput.setText(r.getD0FeeRate());
					d0SingleCashDrawalInput.setText(r.getD0SingleCashDrawal());
					eposD0FeeRateInput.setText(r.getEposD0FeeRate());
					eposCqFeeRateInput.setText(r.getEposCqFeeRate());
					eposD0SingleCashDrawalInput.setText(r.getEposD0SingleCashDrawal());
					eposDqFeeRateInput.setText(r.getEposDqFeeRate());
				} else {
					ToastUtil.show(RegisterCodeApplyActivity.this, commonData.getMessage());
					if(commonData.getCode().equals("03000002")) {
	    		    	Intent intent;
	    		    	StartActivity.startPage = 1;
	    				intent = new Intent(RegisterCodeApplyActivity.this, StartActivity.class);
	    				startActivity(intent);
	    				AppManager.getInstance().finishAllActivity();
	    		    }
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Back and next are checked one after the other; one view has one id, so at most one
		// branch runs.
		if (view.getId() == R.id.back) {
			finish();
		}
		if (view.getId() == R.id.next_s) {
			if (checkInputsFilled()) {
				submitRegisterApply();
			} else {
				// Shown when any of the thirteen fields is blank; nothing is sent.
				ToastUtil.show(this, "商户费率信息不能为空！");
			}
		}
	}
}
