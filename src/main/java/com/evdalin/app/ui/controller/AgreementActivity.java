/*
 * Screen that only sets a standard title bar, labelled with the user agreement text, once its
 * layout views are bound.
 */
package com.evdalin.app.ui.controller;

import com.evdalin.app.R;
import com.evdalin.app.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {

	@AfterViews
	void main() {
		setNormalTitleBarView(R.string.user_agreement);
	}
}
