/*
 * Tests the order list screens: helpers find the pull-to-refresh list, count only its data rows,
 * build a row view and fire the list's own refresh listener, and each test logs in, opens a list
 * activity and waits on row counts as pages load. The tests cover paging, recovery after a failed
 * pull, what each row shows, the empty view, and the path from a row click to the order web page
 * with its dial and share actions.
 */
package com.evdalin.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalin.app.ui.message.ConfirmedActivity_;
import com.evdalin.app.ui.message.MessageActivity_;
import com.evdalin.app.ui.message.TobeConfirmedActivity_;
import com.evdalin.app.ui.web.WebOrderActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestBase {

    static PullToRefreshListView list(Activity activity) {
        return (PullToRefreshListView) activity.findViewById(R.id.ptf_listview);
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer views,
     * and that wrapper counts them too; unwrapping makes getCount the number of orders alone.
     */
    static ListAdapter rows(Activity activity) {
        ListAdapter adapter = list(activity).getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static View row(Activity activity, int position) {
        // Passing no convertView builds a fresh row from the adapter's current data, and the
        // position is a data position that ignores header views.
        return rows(activity).getView(position, null, list(activity).getRefreshableView());
    }

    /** The list's own pull listener, as a pull down or up ends in it. */
    @SuppressWarnings("unchecked")
    static void pull(Activity activity, boolean up) throws Exception {
        // Reads the listener the activity registered from the library's private field; reflection
        // throws NoSuchFieldException if the library renames it.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list(activity));
        // Puts the list into its refreshing state before the listener runs, so a later wait for
        // isRefreshing to turn false shows that the activity itself ended the refresh.
        list(activity).setRefreshing(false);
        // A pull up asks for the next page and a pull down reloads from the first.
        if (up) {
            listener.onPullUpToRefresh(list(activity));
        } else {
            listener.onPullDownToRefresh(list(activity));
        }
    }

    @Test
    public void statusZeroListsPageTenAtATime() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        for (Class<? extends Activity> type : java.util.Arrays.asList(TobeConfirmedActivity_.class, MessageActivity_.class)) {
            final Activity orders = open(type);
            // The first page holds ten rows; a pull up appends two more (10 to 12), and a pull
            // down reloads the first page, so the count drops back to 10.
            waitFor(() -> rows(orders).getCount() == 10);
            pull(orders, true);
            waitFor(() -> rows(orders).getCount() == 12);
            pull(orders, false);
            waitFor(() -> rows(orders).getCount() == 10);
        }
    }

    @Test
    public void aFailedPullStopsRefreshingAndThePageIsAskedForAgain() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        for (Class<? extends Activity> type : java.util.Arrays.asList(TobeConfirmedActivity_.class,
                MessageActivity_.class, ConfirmedActivity_.class)) {
            final Activity orders = open(type);
            // The confirmed list starts with 2 rows, fewer than a page, so a later pull up leaves
            // it at 2.
            final int first = type == ConfirmedActivity_.class ? 2 : 10;
            waitFor(() -> rows(orders).getCount() == first);
            for (boolean up : new boolean[]{true, false}) {
                offlineUntilToast(() -> pull(orders, up));
                // A load that fails while offline must still end the refresh, or the list would
                // stay stuck refreshing.
                waitFor(() -> !list(orders).isRefreshing());
                if (up) {
                    // Retrying after the failed pull up must ask for the same page again: 10
                    // becomes 12, not a later page, and the confirmed list stays at 2.
                    pull(orders, true);
                    waitFor(() -> rows(orders).getCount() == (first == 10 ? 12 : 2) && !list(orders).isRefreshing());
                }
            }
        }
    }

    @Test
    public void confirmedListShowsOrderNumbers() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        final ConfirmedActivity_ confirmed = open(ConfirmedActivity_.class);
        waitFor(() -> rows(confirmed).getCount() == 2);
        TextView number = (TextView) row(confirmed, 0).findViewById(R.id.order_no);
        assertEquals(View.VISIBLE, number.getVisibility());
        // Confirmed rows show their order number; pending rows hide it, as the last check of the
        // rows test shows.
        assertEquals("订单号：B20260001", number.getText().toString());
    }

    @Test
    public void noOrdersShowsTheEmptyView() throws Exception {
        newUser();
        final TobeConfirmedActivity_ orders = open(TobeConfirmedActivity_.class);
        waitFor(() -> orders.findViewById(R.id.layout_data_null).getVisibility() == View.VISIBLE);
        // With no orders, the empty layout replaces the list instead of showing an empty list.
        assertEquals(View.GONE, list(orders).getVisibility());
    }

    @Test
    public void rowsShowEachKindAndHideAMissingContact() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        final TobeConfirmedActivity_ orders = open(TobeConfirmedActivity_.class);
        waitFor(() -> rows(orders).getCount() == 10);
        // The first three pending rows are, in order, an audit order, a repair order and an order
        // of another kind with no contact.
        View audit = row(orders, 0), repair = row(orders, 1), other = row(orders, 2);
        assertEquals("13900000001\t|\t李师傅", ((TextView) audit.findViewById(R.id.phone_and_name)).getText().toString());
        assertEquals("预计29小时后结束", ((TextView) audit.findViewById(R.id.end_time)).getText().toString());
        // The row is identified by the mipmap its drawable was created from, which the shadow
        // records.
        assertEquals(R.mipmap.ic_on_site_audit, shadowOf(((android.widget.ImageView) audit.findViewById(R.id.on_site_audit))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_on_site_repair, shadowOf(((android.widget.ImageView) repair.findViewById(R.id.on_site_audit))
                .getDrawable()).getCreatedFromResId());
        assertEquals("订单已提交，等待分配", ((TextView) other.findViewById(R.id.end_time)).getText().toString());
        // INVISIBLE rather than GONE keeps the row's layout the same size when the contact is
        // missing.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.phone_and_name).getVisibility());
        assertEquals(View.GONE, audit.findViewById(R.id.order_no).getVisibility());
        pull(orders, true);
        waitFor(() -> rows(orders).getCount() == 12);
        // Position 10 is the first row of the second page.
        assertEquals("预计74小时后结束", ((TextView) row(orders, 10).findViewById(R.id.end_time)).getText().toString());
    }

    @Test
    public void rowOpensItsOrderPageWhoseTelLinkDials() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        final TobeConfirmedActivity_ orders = open(TobeConfirmedActivity_.class);
        waitFor(() -> rows(orders).getCount() == 10);
        ListView listView = list(orders).getRefreshableView();
        int first = listView.getHeaderViewsCount();
        // The child and list position skip the header views, so this clicks the first order; the
        // id argument is not checked.
        listView.performItemClick(listView.getChildAt(first), first, 0);
        // getNextStartedActivity removes the intent from the queue, so each later call returns the
        // next start.
        Intent open = shadowOf(app()).getNextStartedActivity();
        String url = open.getStringExtra("url");
        assertEquals(api + "/orders/page?id=1", url);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("<a href=\"tel:13900000001\">"));
        WebOrderActivity_ web = open(WebOrderActivity_.class, open);
        WebView view = (WebView) web.findViewById(R.id.order_web);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Calling the client directly stands in for a tap on the page's tel link.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:13900000001");
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // the mailto link passes only if the client neither starts an unresolvable intent
        // unhandled nor leaves the order page.
        shadowOf(app()).checkActivities(true);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:service@example.com");
        shadowOf(app()).checkActivities(false);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        web.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent it wraps carries the text, which must
        // end with the order page URL.
        Intent send = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }
}
