/*
 * Lists orders in a pull-to-refresh list, fetched ten per page with status "1" passed to
 * getAllOrderMessage. main builds the adapter, starts the progress dialog and the first fetch, and
 * sets up pull handling after the first layout. Pull down clears the adapter and reloads page 1,
 * and pull up increments page and fetches the next one. getConfirmed runs off the UI thread and
 * passes results to showConfirmed or failures to refreshFail, both on the UI thread. Tapping a row
 * opens WebOrderActivity_ with the URL tagged on that row's view.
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
public class ConfirmedActivity extends BaseActivity {

	@ViewById
	PullToRefreshListView ptf_listview;

	@ViewById
	View layout_data_null;

	@Bean
	OrderClient orderClient;

	private OrderMessageBaseAdapter adapter;

	/**
	 * Number of the page last requested, starting at 1; changed by the pull handlers and stepped
	 * back by refreshFail.
	 */
	int page = 1;

	@AfterViews
	void main() {
		setNormalTitleBarView(R.string.confirmed);
		ptf_listview.setOnItemClickListener(listener);
		// The dialog is closed at the end of getConfirmed, whatever the outcome.
		showProgressDialog();
		// The adapter must exist before the first fetch, because showConfirmed adds to it.
		initAdapter();
		initView();
		getConfirmed();
	}

	private void initView() {
		ViewTreeObserver vto = ptf_listview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				initRefresh();
				// The listener removes itself, so initRefresh runs only on the first global layout
				// and the refresh listener is not registered again on later layouts.
				ptf_listview.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		});
	}

	private void initRefresh() {
		// BOTH turns on pull down and pull up together.
		ptf_listview.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout loadingProxy = ptf_listview.getLoadingLayoutProxy();
		loadingProxy.setRefreshingLabel(getString(R.string.ptf_refreshing));

		ptf_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing first makes the page-1 reply replace the list instead of being
						// appended to it.
						adapter.clear();
						page = 1;
						getConfirmed();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						getConfirmed();
					}

				});
	}

	@Background
	void getConfirmed() {
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			Result<Query<Order>> result = orderClient.getAllOrderMessage(token,
					"1", String.valueOf(page), "10");
			if (result.ok()) {
				showConfirmed(result.getData().getList());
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
	void showConfirmed(List<Order> orders) {
		ptf_listview.onRefreshComplete();
		if (orders != null && orders.size() > 0) {
			// addAll appends the new page to what is already shown, while setMap is given only
			// this page's orders.
			adapter.addAll(orders);
			adapter.setMap(orders);
		}

		// The list is swapped for layout_data_null only when the adapter is still empty after this
		// reply, and nothing in this class swaps it back.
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
		// Example: a pull up moves page from 2 to 3, and if that request fails page goes back to
		// 2. Page 1 is never lowered.
		if (page > 1)
			page--;
		ptf_listview.onRefreshComplete();
	}

	void initAdapter() {
		// Passes true, where MessageActivity and TobeConfirmedActivity pass false.
		adapter = new OrderMessageBaseAdapter(this,true);
		ptf_listview.setAdapter(adapter);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The URL comes from the tag stored on the tapped row view under R.id.orderUrl.
			WebOrderActivity_
					.intent(ConfirmedActivity.this)
					.extra("url", (String) view.getTag(R.id.orderUrl)).start();
		}
	};
}
