/*
 * Takes a recharge amount and, on a tap of the alipay view, checks that it is not empty before
 * posting it with the saved user token on a background thread. A successful reply carries a URL
 * that show opens in WebAlipayActivity_ on the UI thread, and then it backs out of this screen. A
 * result code of "1006" goes to tokenFail, and any other failed result or RestClientException is
 * shown as a toast.
 */
package com.evdalin.app.ui.controller;

import android.text.TextUtils;
import android.widget.EditText;

import com.evdalin.app.R;
import com.evdalin.app.api.user.Fund;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.api.user.UserClient;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.web.WebAlipayActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_alipay)
public class RechargeActivity extends BaseActivity {

	@ViewById
	EditText money;

	@Bean
	UserClient userClient;

	@AfterViews
	void main() {
		setNormalTitleBarView(R.string.recharge);
	}

	@Click
	void alipay() {
		if (checkMoney()) {
			topay();
		}
	}

	@Background
	void topay() {
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			// The amount is sent as the exact text typed; checkMoney has only confirmed it is
			// non-empty.
			Result<Fund> result = userClient.postFund(token, money.getText()
					.toString());
			if (result.ok()) {
				show(result.getData().getUrl());
			} else if (result.getCode().equals("1006")) {
				tokenFail(this);
			} else {
				toast(result.getMessage());
			}

		} catch (RestClientException e) {
			toast(e.getMessage());
		}

	}

	@UiThread
	void show(String alipay) {
		// Opened on the UI thread because topay calls this from its background thread.
		WebAlipayActivity_.intent(this).extra("url", alipay).start();

		onBackPressed();
	}

	boolean checkMoney() {
		boolean b = true;
		// Whitespace-only input passes, since TextUtils.isEmpty rejects only null or zero-length
		// text.
		if (TextUtils.isEmpty(money.getText().toString())) {
			toast(getString(R.string.alipay_money));
			b = false;
		}
		return b;
	}
}
