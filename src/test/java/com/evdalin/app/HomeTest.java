/*
 * Checks the home screen and several simpler screens against the server's seed account and against
 * fresh users. Most tests log in, open UserActivity_, wait until data fetched from the server is
 * shown, and then check text, icons or which screen a click starts. Others cover the countdown,
 * and a JPush broadcast that must mark messages unread on every open screen and in saved
 * preferences. The rest cover the push alias, the refused update download and the titles of plain
 * screens.
 */
package com.evdalin.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.evdalin.app.help.HelpActivity_;
import com.evdalin.app.ui.controller.AgreementActivity_;
import com.evdalin.app.ui.controller.ComplaintsActivity_;
import com.evdalin.app.ui.controller.RefundActivity_;
import com.evdalin.app.ui.message.MessageActivity_;
import com.evdalin.app.ui.mine.ChangeMainActivity_;
import com.evdalin.app.ui.mine.ChangeUserMessageActivity_;
import com.evdalin.app.ui.mine.DefaultAddressActivty_;
import com.evdalin.app.ui.mine.MineActivity_;
import com.evdalin.app.ui.mine.UserActivity_;
import com.evdalin.app.ui.photo.ComplaintPhotoActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Returns the resource id that the action bar's push icon drawable was built from, so it can
     * be compared with mipmap ids.
     */
    static int icon(Activity activity) {
        ImageView push = (ImageView) activity.getActionBar().getCustomView().findViewById(R.id.push_image);
        return shadowOf(push.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheFirstAddressAndOpensTheScreens() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        final UserActivity_ home = open(UserActivity_.class);
        waitFor(() -> text(home, R.id.addresss).equals("上海市黄浦区南京东路100号"));
        assertEquals("王先生", text(home, R.id.contact));
        assertOpens(home, new int[]{R.id.mine_manager, R.id.fix_message, R.id.repair, R.id.help},
                MineActivity_.class, ChangeUserMessageActivity_.class, ComplaintPhotoActivity_.class, HelpActivity_.class);
    }

    @Test
    public void homeWithoutAddressShowsPlaceholdersAndAsksForOne() throws Exception {
        newUser();
        final UserActivity_ home = open(UserActivity_.class);
        // A user without an address sees an all-zero countdown, which marks the load as done. Each
        // of the three buttons must then start the add-address screen.
        waitFor(() -> text(home, R.id.count_down).equals("00:00:00"));
        assertEquals("请添加服务地址", text(home, R.id.addresss));
        for (int id : new int[]{R.id.mine_manager, R.id.fix_message, R.id.repair}) {
            click(home, id);
            assertEquals(DefaultAddressActivty_.class.getName(), started());
        }
    }

    @Test
    public void countdownRunsToTheNearestAuditDeadline() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        final UserActivity_ home = open(UserActivity_.class);
        // With the seed data, the countdown's first field reads 29.
        waitFor(() -> text(home, R.id.count_down).matches("29:\\d\\d:\\d\\d"));
        String before = text(home, R.id.count_down);
        // Both the real clock and the looper's clock move on by at least a second before the text
        // is compared.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, text(home, R.id.count_down));
    }

    @Test
    public void pushMessageMarksUnreadUntilTheListIsOpened() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        UserActivity_ home = open(UserActivity_.class);
        // A second screen is open so the broadcast must update both icons.
        ComplaintPhotoActivity_ repair = open(ComplaintPhotoActivity_.class);
        assertEquals(R.mipmap.ic_push_null_message, icon(home));
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.evdalin.app")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "订单已派单"));
        waitFor(() -> icon(home) == R.mipmap.ic_push_message && icon(repair) == R.mipmap.ic_push_message);
        // A screen opened after the broadcast also shows unread. Tapping its icon opens the
        // messages, restores the empty icon and clears the saved flag.
        UserActivity_ reopened = open(UserActivity_.class);
        assertEquals(R.mipmap.ic_push_message, icon(reopened));
        reopened.getActionBar().getCustomView().findViewById(R.id.push_image).performClick();
        assertEquals(MessageActivity_.class.getName(), started());
        assertEquals(R.mipmap.ic_push_null_message, icon(reopened));
        assertFalse(SharedPreferencesUtil.getIcMessage(app()));
    }

    @Test
    public void loginFlagSetsThePushAlias() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        SharedPreferencesUtil.savePushAlias(app(), true);
        open(UserActivity_.class);
        // The alias must become u1, the same user id ChangeMainActivity_ loads for the seed
        // account.
        waitFor(() -> "u1".equals(app().getSharedPreferences("jpush", 0).getString("alias", null)));
    }

    @Test
    public void newerVersionDownloadIsRefusedBySignatureCheck() throws Exception {
        // Mounted external storage lets the download write the apk file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login(SEED_PHONE, SEED_PASSWORD);
        open(UserActivity_.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        // Accepting the update must leave a non-empty file, yet end with the failure toast and a
        // closed progress dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("upload fail");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "com.evdalin.apk").length() > 0);
    }

    @Test
    public void helpShowsTwoPagesWithoutActionBar() {
        // Opens without logging in.
        HelpActivity_ help = open(HelpActivity_.class);
        assertFalse(help.getActionBar().isShowing());
        assertEquals(2, ((ViewPager) help.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void plainScreensOpenUnderTheirTitles() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        Class<?>[] screens = {AgreementActivity_.class, ComplaintsActivity_.class, RefundActivity_.class,
                ChangeMainActivity_.class};
        String[] titles = {"用户协议", "投诉", "退款", "修改个人信息"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class));
            assertEquals(titles[i], ((android.widget.TextView) screen.getActionBar().getCustomView()
                    .findViewById(R.id.tv_content)).getText().toString());
        }
        final ChangeMainActivity_ change = open(ChangeMainActivity_.class);
        // userId is read by reflection from the private field once the screen's load finishes.
        waitFor(() -> "u1".equals(field(change, "userId")));
    }
}
