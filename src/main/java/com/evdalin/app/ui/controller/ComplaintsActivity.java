/*
 * Screen that only sets a standard title bar, labelled with the complaints text, once its layout
 * views are bound.
 */
package com.evdalin.app.ui.controller;

import com.evdalin.app.R;
import com.evdalin.app.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_complaints)
public class ComplaintsActivity extends BaseActivity {
	@AfterViews
	void main() {
		setNormalTitleBarView(R.string.complaints);
	}
}
