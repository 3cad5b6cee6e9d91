/*
 * Screen that only sets a standard title bar, labelled with the refund text, once its layout views
 * are bound.
 */
package com.evdalin.app.ui.controller;

import com.evdalin.app.R;
import com.evdalin.app.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_refund)
public class RefundActivity extends BaseActivity {
	@AfterViews
	void main() {
		setNormalTitleBarView(R.string.refund_money);
	}
}
