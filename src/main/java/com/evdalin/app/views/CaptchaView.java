/*
 * A compound view with a send-code button and a loading spinner that can turn the button into a
 * per-second countdown. loading() hides the button behind the spinner. countDownStar() shows the
 * button disabled and counts down from totalCount on the main-thread Handler. At zero it restores
 * the button's text, re-enables it and notifies the CountDownListener.
 */
package com.evdalin.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdalin.app.R;

public class CaptchaView extends RelativeLayout {
	
	private ProgressBar progressBar;
	private Button button;
	private Handler handler;
	private Context context;
	private int totalCount;
	private int count;
	private CountDownListener listener;
	/**
	 * Each run reschedules itself one second later while count is positive. With totalCount 60 the
	 * button shows 59 at once, 0 after 59 seconds, and is restored at 60 seconds.
	 */
	private Runnable countDownRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (count > 0) {
				handler.postDelayed(countDownRunnable, 1000);
				count --;
				button.setText(String.valueOf(count) + "秒");
			} else {
				handler.removeCallbacks(countDownRunnable);
				button.setText(context.getResources().getString(R.string.get_auth_code));
				button.setEnabled(true);
				reset();
				if (listener != null) {
					listener.onCountDownFinish();
				}
			}
		}
	};

	public CaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		setAttr(attrs);
	}
	
	void initView() {
		handler = new Handler();
		LayoutInflater.from(context).inflate(R.layout.views_captcha, this);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		button = (Button) findViewById(R.id.btn_send_captcha);
	}
	
	private void setAttr(AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptchaView);
		// The countdown length is in seconds, 60 unless set.
		totalCount = typedArray.getInteger(R.styleable.CaptchaView_countTotal, 60);
		button.setBackgroundDrawable(typedArray.getDrawable(R.styleable.CaptchaView_drawableBackground));
		typedArray.recycle();
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setCountDownListener(CountDownListener listener) {
		this.listener = listener;
	}
	
	public void countDownStar() {
		count = totalCount;
		// Cancelling any pending run first keeps a restart from driving two chains that tick twice
		// per second.
		handler.removeCallbacks(countDownRunnable);
		handler.post(countDownRunnable);
		this.button.setEnabled(false);
		this.button.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}
	
	public void reset() {
		this.progressBar.setVisibility(View.GONE);
		this.button.setVisibility(View.VISIBLE);
	}
	
	public void loading() {
		this.progressBar.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift.
		this.button.setVisibility(View.INVISIBLE);
	}
	
	public static interface CountDownListener {
    	public void onCountDownFinish();
    }
	
}
