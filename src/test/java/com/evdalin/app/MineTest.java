/*
 * Checks the profile screen, settings and recharge flow against the API server, using the seed
 * account for read-only checks and a fresh user where data changes. avatarThrough drives one
 * avatar change end to end. It answers the pick and then the crop request by writing a small JPEG
 * where the crop was told to, then compares the uploaded file with the server's copy fetched
 * through fetch. Recharge follows the payment URL from the started intent into WebAlipayActivity_
 * and its share chooser.
 */
package com.evdalin.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import com.evdalin.app.help.HelpActivity_;
import com.evdalin.app.ui.controller.RechargeActivity_;
import com.evdalin.app.ui.message.ConfirmedActivity_;
import com.evdalin.app.ui.message.TobeConfirmedActivity_;
import com.evdalin.app.ui.mine.ChangeDefaultAddressActivity_;
import com.evdalin.app.ui.mine.MineActivity_;
import com.evdalin.app.ui.mine.MySettingActivity_;
import com.evdalin.app.ui.mine.PasswordChangeActivity_;
import com.evdalin.app.ui.web.WebAlipayActivity_;
import com.evdalin.app.utils.ImageManager;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    /**
     * Reads the whole response body, used for the server's files and pages.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void mineShowsNickAndFundsAndOpensItsLists() throws Exception {
        login(SEED_PHONE, SEED_PASSWORD);
        final MineActivity_ mine = open(MineActivity_.class);
        waitFor(() -> text(mine, R.id.nick).equals("小王"));
        // The seed account's funds must show with two decimals.
        assertEquals("1200.00", text(mine, R.id.total_funds));
        assertOpens(mine, new int[]{R.id.to_be_confirmed, R.id.confirmed, R.id.tv_help, R.id.mine_setting},
                TobeConfirmedActivity_.class, ConfirmedActivity_.class, HelpActivity_.class, MySettingActivity_.class);
    }

    @Test
    public void nickChangeIsKeptOnTheServer() throws Exception {
        newUser();
        final MineActivity_ mine = open(MineActivity_.class);
        waitFor(() -> text(mine, R.id.nick).equals("未设置昵称"));
        click(mine, R.id.nick);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.nick)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("内容不能为空");
        click(mine, R.id.nick);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.nick)).setText("老李");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("修改成功");
        click(mine, R.id.nick);
        assertEquals("老李", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nick)).getText().toString());
        final MineActivity_ reopened = open(MineActivity_.class);
        waitFor(() -> text(reopened, R.id.nick).equals("老李"));
    }

    /** Picks through the avatar dialog, answers the crop and returns the uploaded avatar's URL. */
    String avatarThrough(int choice, int request, Intent picked) throws Exception {
        // The reset stops the upload toast of an earlier call from meeting this call's wait.
        org.robolectric.shadows.ShadowToast.reset();
        MineActivity_ mine = open(MineActivity_.class);
        ShadowActivity shadow = shadowOf(mine);
        click(mine, R.id.image);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // choice is the dialog entry to tap and request the code the pick must use; picked is the
        // data returned, null for the camera.
        assertEquals(request, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop must use code 2 and write to ImageManager's cut file, where the test puts a
        // 30x30 JPEG before replying.
        assertEquals(2, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(ImageManager.getCutBitmapFile()), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(ImageManager.getCutBitmapFile())) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("头像上传成功");
        String url = SharedPreferencesUtil.getAvatarUrl(app());
        // The saved URL must lie under the server's files path and serve exactly the bytes of the
        // cut file.
        assertTrue(url.startsWith(api + "/files/"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(ImageManager.getCutBitmapFile().toPath()), fetch(url));
        final android.widget.ImageView image = (android.widget.ImageView) mine.findViewById(R.id.image);
        // The avatar view must stop showing the default resource.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.ic_user_iamge);
        return url;
    }

    @Test
    public void avatarFromGalleryAndCameraIsCroppedAndUploaded() throws Exception {
        newUser();
        // The camera path needs the media provider that cameraHost registers.
        cameraHost();
        String fromGallery = avatarThrough(R.id.tv_photo_store, 1,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        String fromCamera = avatarThrough(R.id.tv_camera, 0, null);
        // Two uploads must give two different URLs.
        assertTrue(!fromGallery.equals(fromCamera));
    }

    @Test
    public void settingsOpenTheirScreens() {
        MySettingActivity_ setting = open(MySettingActivity_.class);
        assertOpens(setting, new int[]{R.id.change_default_address, R.id.change_password, R.id.recharge},
                ChangeDefaultAddressActivity_.class, PasswordChangeActivity_.class, RechargeActivity_.class);
    }

    @Test
    public void rechargeOpensThePaymentPageAndSharesIt() throws Exception {
        newUser();
        RechargeActivity_ recharge = open(RechargeActivity_.class);
        click(recharge, R.id.alipay);
        // An empty amount is refused first. With 100, the screen finishes and the next start
        // carries the payment URL.
        waitForToast("请输入充值金额");
        type(recharge, R.id.money, "100");
        click(recharge, R.id.alipay);
        waitFor(() -> recharge.isFinishing());
        Intent next = shadowOf(app()).getNextStartedActivity();
        String url = next.getStringExtra("url");
        // The server's page at that URL must show the amount of 100 and an unpaid state.
        assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("充值 100 元</h3><p>未支付"));
        WebAlipayActivity_ page = open(WebAlipayActivity_.class, next);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.order_web)).getLastLoadedUrl());
        // Sharing starts a chooser whose wrapped send intent text ends with the same URL.
        page.getActionBar().getCustomView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }
}
