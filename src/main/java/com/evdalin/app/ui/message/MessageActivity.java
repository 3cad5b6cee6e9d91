/*
 * Lists orders with status "0", ten per page, in a pull-to-refresh list under the SMS notifier
 * title. It requests the same status as TobeConfirmedActivity. main creates the adapter, shows the
 * progress dialog, sets up pulling after the first layout and starts the first fetch.
 * getTobeConfirmed works on a background thread and returns to the UI thread through
 * showTobeConfirmed on success or refreshFail on failure. Rows open WebOrderActivity_ with their
 * tagged URL.
 */
package com.evdalin.app.ui.message;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evdalin.app.R;
import com.evdalin.app.adapter.OrderMessageBaseAdapter;
import com.evdalin.app.api.orders.Order;
import com.evdalin.app.api.orders.OrderClient;
import com.evdalin.app.api.user.Query;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.web.WebOrderActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_tobeconfirmed)
public class MessageActivity extends BaseActivity {

	@ViewById
	PullToRefreshListView ptf_listview;

	@ViewById
	View layout_data_null;

	@Bean
	OrderClient orderClient;

	private OrderMessageBaseAdapter adapter;

	/**
	 * Page last requested, starting at 1; reset by pull down, raised by pull up and lowered again
	 * by refreshFail.
	 */
	int page = 1;

	@AfterViews
	void main() {
		setNormalTitleBarView(R.string.sms_notifier);
		ptf_listview.setOnItemClickListener(listener);
		// The dialog is dismissed at the end of getTobeConfirmed once the request has been
		// handled.
		showProgressDialog();
		// The adapter must exist before the first fetch, because showTobeConfirmed appends to it.
		initAdapter();
		initView();
		getTobeConfirmed();
	}

	private void initView() {
		ViewTreeObserver vto = ptf_listview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				initRefresh();
				// Self-removal makes initRefresh run once, on the first layout pass only.
				ptf_listview.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});
	}

	private void initRefresh() {
		ptf_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout loadingProxy = ptf_listview.getLoadingLayoutProxy();
		loadingProxy.setRefreshingLabel(getString(R.string.ptf_refreshing));

		ptf_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Emptying the adapter before reloading page 1 keeps old rows from staying in
				// front of the fresh ones.
				adapter.clear();
				page = 1;
				getTobeConfirmed();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				getTobeConfirmed();
			}

		});
	}

	@Background
	void getTobeConfirmed() {
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			Result<Query<Order>> result = orderClient.getAllOrderMessage(token,
					"0", String.valueOf(page), "10");
			if (result.ok()) {
				showTobeConfirmed(result.getData().getList());
			} else if(result.getCode().equals("1006")){
				tokenFail(this);
			}else{
				toast(result.getMessage());
				refreshFail();
			}
		} catch (RestClientException e) {
			toast(e.getMessage());
			refreshFail();
		}
		dismissProgressDialog();
	}

	@UiThread
	void showTobeConfirmed(List<Order> orders) {
		ptf_listview.onRefreshComplete();
		if (orders != null && orders.size() > 0) {
			adapter.addAll(orders);
			// setMap receives only this page's orders, while addAll adds them after the earlier
			// pages.
			adapter.setMap(orders);
		}

		// The empty-state view replaces the list only when nothing has been loaded at all.
		if (adapter.getCount() == 0) {
			ptf_listview.setVisibility(View.GONE);
			layout_data_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the pull indicator after a failed request; a failed next page is asked for again on
	 * the next pull up.
	 */
	@UiThread
	void refreshFail() {
		// Example: page 4 fails, so page becomes 3 and the next pull up asks for 4 again.
		if (page > 1)
			page--;
		ptf_listview.onRefreshComplete();
	}

	void initAdapter() {
		// The false flag matches TobeConfirmedActivity; ConfirmedActivity passes true.
		adapter = new OrderMessageBaseAdapter(this,false);
		ptf_listview.setAdapter(adapter);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			WebOrderActivity_
					.intent(MessageActivity.this)
					.extra("url", (String) view.getTag(R.id.orderUrl)).start();
		}
	};
}
