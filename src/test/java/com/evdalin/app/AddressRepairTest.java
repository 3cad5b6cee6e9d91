/*
 * Drives the address screens and the repair screen under Robolectric, against the API server that
 * AppTestBase starts for each class, and checks results both on screen and on the server. Address
 * tests register a fresh user with newUser, enter or edit the address through the screens, then
 * read it back from a newly opened home screen via homeAddress. Repair tests start from
 * repairScreen, tick tags with checkTag and add photos through the photo grid's dialog. They then
 * use submitted to fetch the single resulting order's detail page, and count or measure its
 * images. offlineUntilToast makes one request fail so a retry can be checked.
 */
package com.evdalin.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.evdalin.app.adapter.TagArrayAdapter;

import com.evdalin.app.api.addresses.AddressClient_;
import com.evdalin.app.api.orders.Order;
import com.evdalin.app.api.orders.OrderClient_;
import com.evdalin.app.ui.mine.ChangeDefaultAddressActivity_;
import com.evdalin.app.ui.mine.ChangeUserMessageActivity_;
import com.evdalin.app.ui.mine.DefaultAddressActivty_;
import com.evdalin.app.ui.mine.UserActivity_;
import com.evdalin.app.ui.photo.ComplaintPhotoActivity_;
import com.evdalin.app.ui.photo.ImageShower_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressRepairTest extends AppTestBase {

    /**
     * Resets the recorded alert dialogs first, so the wait can only be met by the dialog this
     * click opens and not by one left from an earlier step. It then taps the list entry at index
     * which.
     */
    static void pickDistrict(Activity screen, int which) throws Exception {
        ShadowAlertDialog.reset();
        click(screen, R.id.select_area);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /**
     * A new home screen starts with the placeholder address, so waiting for it to change means the
     * server's address has arrived. The result joins contact and address with one space.
     */
    static String homeAddress() throws Exception {
        final UserActivity_ home = open(UserActivity_.class);
        waitFor(() -> !text(home, R.id.addresss).equals("请添加服务地址"));
        return text(home, R.id.contact) + " " + text(home, R.id.addresss);
    }

    @Test
    public void newUserAddsAnAddressWithAPickedDistrict() throws Exception {
        newUser();
        DefaultAddressActivty_ add = open(DefaultAddressActivty_.class);
        String[] toasts = {"请输入联系人", "请输入手机号", "请选择区域"};
        int[] fields = {R.id.account, R.id.mobile, R.id.area};
        // Each pass confirms with the next field still empty and waits for that field's toast
        // before filling it. The split gives the name at i = 0 and the phone at i = 1 and 2, so
        // the area view holds the phone until pickDistrict replaces it with the district name.
        for (int i = 0; i < toasts.length; i++) {
            click(add, R.id.confirm_message);
            waitForToast(toasts[i]);
            type(add, fields[i], "张三 13911119999".split(" ")[Math.min(i, 1)]);
        }
        pickDistrict(add, 1);
        assertEquals("徐汇区", text(add, R.id.area));
        click(add, R.id.confirm_message);
        waitForToast("请输入详细地址");
        type(add, R.id.addresss, "漕溪北路1号");
        click(add, R.id.confirm_message);
        // started() removes one recorded start on each poll, so any earlier starts are skipped
        // until the home screen appears.
        waitFor(() -> UserActivity_.class.getName().equals(started()));
        // On the home line, the city and the picked district are put in front of the typed street.
        assertEquals("张三 上海市徐汇区漕溪北路1号", homeAddress());
    }

    @Test
    public void changeScreensKeepTheAddressAndItsDistrict() throws Exception {
        newUser();
        String token = SharedPreferencesUtil.getSaveUserToken(app());
        // Creating the address over the API with the saved token gives the change screens a stored
        // address to load before anything is edited.
        AddressClient_.getInstance_(app()).addAddress(token, "25", "310100", "310101", "人民路1号", "张三", "13911119999", "1");
        final ChangeUserMessageActivity_ change = open(ChangeUserMessageActivity_.class);
        // Waiting for the district means the stored address has loaded, so the new contact is not
        // overwritten by a late load.
        waitFor(() -> text(change, R.id.area).equals("黄浦区"));
        type(change, R.id.account, "李四");
        click(change, R.id.confirm_message);
        waitFor(() -> UserActivity_.class.getName().equals(started()));
        assertEquals("李四 上海市黄浦区人民路1号", homeAddress());
        final ChangeDefaultAddressActivity_ defaults = open(ChangeDefaultAddressActivity_.class);
        // The default-address screen must already show the contact saved on the previous screen
        // before a different district is picked.
        waitFor(() -> text(defaults, R.id.account).equals("李四"));
        pickDistrict(defaults, 2);
        click(defaults, R.id.confirm_message);
        waitFor(() -> UserActivity_.class.getName().equals(started()));
        assertEquals("李四 上海市长宁区人民路1号", homeAddress());
        // Exactly one address remains on the server, so both screens updated the stored address
        // rather than adding new ones.
        assertEquals(1, AddressClient_.getInstance_(app()).getAddress(token).getData().getList().size());
    }

    @Test
    public void addressScreensWithoutTokenOrServerEndTheirWaitWithAToast() throws Exception {
        // An empty token makes every address screen fail its first load.
        SharedPreferencesUtil.saveToken(app(), "");
        for (Class<? extends Activity> type : Arrays.asList(DefaultAddressActivty_.class,
                ChangeDefaultAddressActivity_.class, ChangeUserMessageActivity_.class)) {
            // Without this reset, the same toast left by the previous screen would satisfy the
            // wait at once.
            ShadowToast.reset();
            Activity screen = open(type);
            waitForToast("账号异常，请重新登录");
            // The load's progress dialog must close again. The district button, tapped while the
            // server is out of reach, must also end in a toast.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            offlineUntilToast(() -> click(screen, R.id.select_area));
        }
    }

    /** A repair screen of a new user with an address, its tags loaded. */
    static ComplaintPhotoActivity_ repairScreen() throws Exception {
        // Waiting for both the contact and six laid-out tag rows ensures the address and the
        // server's tag list are applied before a test touches them.
        newUser();
        AddressClient_.getInstance_(app()).addAddress(SharedPreferencesUtil.getSaveUserToken(app()), "25", "310100",
                "310101", "人民路1号", "张三", "13911119999", "1");
        final ComplaintPhotoActivity_ repair = open(ComplaintPhotoActivity_.class);
        waitFor(() -> text(repair, R.id.account).equals("张三")
                && ((GridView) repair.findViewById(R.id.tag_view)).getChildCount() == 6);
        return repair;
    }

    /**
     * getChildAt indexes laid-out rows. These match adapter positions because repairScreen waits
     * until all six rows exist.
     */
    static void checkTag(Activity repair, int position) {
        ((CheckBox) ((GridView) repair.findViewById(R.id.tag_view)).getChildAt(position).findViewById(R.id.select))
                .performClick();
    }

    /** Taps a photo cell and picks an entry of its dialog. */
    static void cell(Activity repair, int position, int item) throws Exception {
        GridView grid = (GridView) repair.findViewById(R.id.gridview);
        // Idling lets the grid lay out cells for the adapter's current contents, so photos just
        // added are reachable. The click must open a dialog, whose entry item is then tapped.
        shadowOf(repair.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static void photoBox(Activity repair, int position) throws Exception {
        // The retry test taps this box on one photo and still expects all four of its photos to be
        // sent.
        shadowOf(repair.getMainLooper()).idle();
        ((GridView) repair.findViewById(R.id.gridview)).getChildAt(position).findViewById(R.id.select_add).performClick();
    }

    static void addFromGallery(Activity repair, String name) throws Exception {
        File photo = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The gallery file is a 200x150 JPEG, so its size can be told apart from camera photos
            // later.
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The add cell is last while fewer than six photos are shown. With three photos the count
        // is 4 and cell 3 is tapped; entry 0 must start an ACTION_PICK request.
        int cells = ((GridView) repair.findViewById(R.id.gridview)).getAdapter().getCount();
        cell(repair, cells - 1, 0);
        ShadowActivity.IntentForResult pick = shadowOf(repair).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The reply carries a file URI, and the name need not end in .jpg, as the kitchen photo
        // shows.
        shadowOf(repair).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The order's page on the stand-in. */
    static String submitted() throws Exception {
        List<Order> orders = OrderClient_.getInstance_(app()).getAllOrderMessage(
                SharedPreferencesUtil.getSaveUserToken(app()), "0", "1", "10").getData().getList();
        // Exactly one order may exist, so each test sees only its own submission, and it must
        // carry kind 3.
        assertEquals(1, orders.size());
        assertEquals("3", orders.get(0).getKind());
        try (InputStream in = new URL(orders.get(0).getDetail_url()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void repairWithTagsAndTextButNoPhotoIsRecorded() throws Exception {
        ComplaintPhotoActivity_ repair = repairScreen();
        click(repair, R.id.one_key);
        waitForToast("请选择报修项目");
        checkTag(repair, 0);
        checkTag(repair, 2);
        ((android.widget.TextView) field(repair, "complaints")).setText("卧室新买的吊灯需要安装，请带梯子。");
        click(repair, R.id.one_key);
        waitForToast("提交成功，请等待师傅联系");
        String page = submitted();
        // The page must list both ticked tags and wrap the text in a paragraph. Splitting on the
        // img prefix and subtracting one counts images, here none.
        assertTrue(page, page.contains("水管漏水、门窗维修") && page.contains("<p>卧室新买的吊灯需要安装，请带梯子。</p>"));
        assertEquals(0, page.split("<img ").length - 1);
    }

    @Test
    public void aTagRowRecycledForAnotherPositionShowsAndPicksThatTag() throws Exception {
        ComplaintPhotoActivity_ repair = repairScreen();
        GridView grid = (GridView) repair.findViewById(R.id.tag_view);
        checkTag(repair, 0);
        // Row 0, whose box was just ticked, is handed back as the recycled view for position 4.
        // The row must show position 4's name with an unticked box, so the checked state does not
        // travel with the view.
        View row = grid.getAdapter().getView(4, grid.getChildAt(0), grid);
        assertEquals("家电维修", ((TextView) row.findViewById(R.id.complaints)).getText().toString());
        CheckBox box = (CheckBox) row.findViewById(R.id.select);
        assertFalse(box.isChecked());
        box.performClick();
        // After ticking positions 0 and 4, the adapter's joined tag value must read 1,5, keeping
        // the first tick.
        assertEquals("1,5", ((TagArrayAdapter) grid.getAdapter()).getTag());
    }

    @Test
    public void aRetriedSubmitSendsEachShownPhotoOnce() throws Exception {
        ComplaintPhotoActivity_ repair = repairScreen();
        checkTag(repair, 3);
        addFromGallery(repair, "kitchen");
        addFromGallery(repair, "sink.jpg");
        addFromGallery(repair, "tap.jpg");
        photoBox(repair, 1);
        addFromGallery(repair, "pipe.jpg");
        shadowOf(repair.getMainLooper()).idle();
        // The first submit fails while the server is unreachable. The retry must then produce
        // exactly four images, so nothing from the failed attempt is sent twice.
        offlineUntilToast(() -> click(repair, R.id.one_key));
        shadowOf(repair.getMainLooper()).idle();
        click(repair, R.id.one_key);
        waitForToast("提交成功，请等待师傅联系");
        assertEquals(4, submitted().split("<img ").length - 1);
    }

    /** Takes a photo through the add cell, written where the camera is told to, and returns that place. */
    static Uri takePhoto(Activity repair, int width, int height) throws Exception {
        cell(repair, ((GridView) repair.findViewById(R.id.gridview)).getAdapter().getCount() - 1, 1);
        ShadowActivity.IntentForResult shot = shadowOf(repair).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(repair).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return output;
    }

    @Test
    public void cameraPhotosAreShownAndSentAsTakenAndADeletedPhotoIsNot() throws Exception {
        // The camera output URI relies on the media provider that cameraHost registers.
        cameraHost();
        ComplaintPhotoActivity_ repair = repairScreen();
        checkTag(repair, 1);
        addFromGallery(repair, "wall.jpg");
        Uri first = takePhoto(repair, 300, 200);
        takePhoto(repair, 160, 240);
        addFromGallery(repair, "door.jpg");
        // One gallery photo, two camera photos and another gallery photo make four photos plus the
        // add cell.
        assertEquals(5, ((GridView) repair.findViewById(R.id.gridview)).getAdapter().getCount());
        // Entry 0 on cell 1, the first camera photo, must start the viewer with that photo's
        // output URI.
        cell(repair, 1, 0);
        Intent show = shadowOf(repair).getNextStartedActivity();
        assertEquals(first, show.getParcelableExtra("imageBitmap"));
        ImageShower_ shower = open(ImageShower_.class, show);
        assertTrue(((android.widget.ImageView) shower.findViewById(R.id.image)).getDrawable() != null);
        // Entry 1 on cell 0 deletes the first gallery photo, and the count drops by one.
        cell(repair, 0, 1);
        assertEquals(4, ((GridView) repair.findViewById(R.id.gridview)).getAdapter().getCount());
        ((android.widget.TextView) field(repair, "complaints")).setText("墙面开裂，门也关不上");
        shadowOf(repair.getMainLooper()).idle();
        click(repair, R.id.one_key);
        waitForToast("提交成功，请等待师傅联系");
        String page = submitted();
        assertTrue(page, page.contains("<p>墙面开裂，门也关不上</p>"));
        List<String> sizes = new ArrayList<>();
        // Sizes are collected in page order. The camera photos keep their own sizes, and only one
        // 200x150 image remains, so the deleted photo is not sent.
        Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
        while (image.find()) {
            BufferedImage received = ImageIO.read(new URL(image.group(1)));
            sizes.add(received.getWidth() + "x" + received.getHeight());
        }
        assertEquals(Arrays.asList("300x200", "160x240", "200x150"), sizes);
    }

    @Test
    public void atMostSixPhotosAndDeletingOneBringsBackTheAddCell() throws Exception {
        ComplaintPhotoActivity_ repair = repairScreen();
        GridView grid = (GridView) repair.findViewById(R.id.gridview);
        for (int i = 0; i < 6; i++) {
            addFromGallery(repair, "p" + i + ".jpg");
        }
        // Six photos leave no room for the add cell, so the last item is not the add bitmap,
        // compared by reference.
        assertEquals(6, grid.getAdapter().getCount());
        Object add = field(repair, "addBitmap");
        assertTrue(grid.getAdapter().getItem(5) != add);
        // Deleting the last photo keeps six cells, because the same add bitmap object returns as
        // the last item.
        cell(repair, 5, 1);
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(5) == add);
    }
}
