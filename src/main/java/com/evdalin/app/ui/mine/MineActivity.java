/*
 * Runs the signed-in user's profile screen. After the views are bound it shows a progress dialog
 * and loads the user with the saved token on a background thread, then fills the nickname, funds
 * and avatar on the UI thread. Tapping the avatar opens a picker dialog, and its camera, gallery
 * and crop results come back through onActivityResult; a finished crop uploads the cropped file
 * and refreshes the header image. Tapping the nickname opens an edit dialog. Each server call here
 * treats an ok result as success, passes code "1006" to tokenFail, and shows any other message or
 * a RestClientException as a toast.
 */
package com.evdalin.app.ui.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.api.user.User;
import com.evdalin.app.api.user.UserClient;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.help.HelpActivity_;
import com.evdalin.app.ui.message.ConfirmedActivity_;
import com.evdalin.app.ui.message.TobeConfirmedActivity_;
import com.evdalin.app.utils.AvatarListDialog;
import com.evdalin.app.utils.CutPhotoUtil;
import com.evdalin.app.utils.ImageManager;
import com.evdalin.app.utils.Log;
import com.evdalin.app.utils.SharedPreferencesUtil;
import com.evdalin.app.utils.StringUtils;
import com.evdalin.app.views.BannerImageView;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_mine)
public class MineActivity extends BaseActivity {
    @ViewById
    BannerImageView image;
    @ViewById
    TextView nick, total_funds;
    /**
     * nickName holds the text shown in nick, including the placeholder when the server nick is
     * empty, and prefills the edit dialog. userId comes only from a successful profile load and
     * stays null until then, so changeNick would send null if that load failed.
     */
    String nickName, userId;
    @Bean
    AuthClient authClient;
    @Bean
    UserClient userClient;

    @Click
    void image() {
        Dialog dialog = new AvatarListDialog(MineActivity.this);
        dialog.show();
    }

    @Click
    void tv_help() {
        HelpActivity_.intent(this).start();
    }

    @Click
    void to_be_confirmed() {
        TobeConfirmedActivity_.intent(this).start();
    }

    @Click
    void nick() {
        dialog();
    }

    @Click
    void confirmed() {
        ConfirmedActivity_.intent(this).start();
    }

    @Click
    void mine_setting() {
        MySettingActivity_.intent(this).start();
    }

    /**
     * The progress dialog shown here is dismissed at the end of getUserMessage.
     */
    @AfterViews
    void main(){
        setNormalTitleBarView(R.string.mine_manager);
        showProgressDialog();
        getUserMessage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Every branch also requires RESULT_OK, so any other result
        // code does nothing.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 0 && resultCode == RESULT_OK) {// 相机
                // The image comes from a fixed temp file under the work folder, not from data, so
                // the photo must already have been written to that path.
                File tmpFile = new File(ImageManager.getWorkFolder() + ImageManager.CHAT_IMAGE_PATH_TEMP);
                CutPhotoUtil.cutPhoto(this, Uri.fromFile(tmpFile));
            } else if (requestCode == 1 && resultCode == RESULT_OK) {// 相册
                if (data != null) {
                    Uri uri = data.getData();
                    CutPhotoUtil.cutPhoto(this, uri);
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK) {// 裁剪
                // setAvatar uploads whatever ImageManager.getCutBitmapFile() points at, so the
                // crop step must have written its output there.
                setAvatar();
            }
        }
    }

    /**
     * Runs on a background thread, so the network upload stays off the UI thread. On success it
     * passes the returned User to upImageSucceed, which runs on the UI thread.
     */
    @Background
    void setAvatar(){
        String token = SharedPreferencesUtil.getSaveUserToken(getApplicationContext());
        try {
            Log.i("clm"," ImageManager.getCutBitmapFile().getPath()"+ ImageManager.getCutBitmapFile().getPath());
            Result<User> result = userClient.setAvatar(token, ImageManager.getCutBitmapFile().getPath());
            if (result.ok()){
                upImageSucceed(result.getData());
            }else if (result.getCode().equals("1006")){
                tokenFail(MineActivity.this);
            }else {
                toast(result.getMessage());
            }
        }catch (RestClientException e){
            toast(e.getMessage());
        }
    }

    @UiThread
    void upImageSucceed(User user){
        // The new avatar URL must be stored before setHeadImage runs, because setHeadImage reads
        // it back from preferences rather than from user.
        SharedPreferencesUtil.setAvatarUrl(this,user);
        toast(getResources().getString(R.string.up_image_succeed));
        setHeadImage();
    }

    public void setHeadImage(){
        // The placeholder is set first, so an empty stored URL shows the default image instead of
        // the previous avatar.
        image.setImageResource(R.mipmap.ic_user_iamge);
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getAvatarUrl(this)))
            image.setUrl(SharedPreferencesUtil.getAvatarUrl(this), ImageManager.UNIVERSAL_IMAGE_LOADER_OPTION_AVATAR);
    }

    @Background
    void getUserMessage(){
        String token = SharedPreferencesUtil.getSaveUserToken(getApplicationContext());
        try {
            Result<User> result = userClient.getUser("0",token);
            if (result.ok()){
                showUserMessage(result.getData());
            }else if (result.getCode().equals("1006")){
                tokenFail(this);
            }else {
                toast(result.getMessage());
            }
        }catch (RestClientException e){
            toast(e.getMessage());
        }
        // This runs after the ok, error-code and RestClientException paths alike, so the dialog
        // opened in main is closed whatever the server answers.
        dismissProgressDialog();
    }

    @UiThread
    void showUserMessage(User user){
        if (user!=null){
            userId = user.getId();
            // An empty server nick falls back to R.string.nick. nickName is then read back from
            // the view so the edit dialog shows exactly what is on screen.
            nick.setText(StringUtils.isEmpty(user.getNick()) ? getResources().getString(R.string.nick) : user.getNick());
            total_funds.setText(user.getTotal_funds());
            nickName = nick.getText().toString();
            Log.i("clm","user"+user.getPic_b());
            // The avatar is loaded from getPic_o, while the log line above prints getPic_b.
            image.setUrl(user.getPic_o(), ImageManager.UNIVERSAL_IMAGE_LOADER_OPTION_AVATAR);
        }
    }

    /**
     * Builds the nickname edit dialog from view_change_nick and prefills its field with nickName.
     */
    void dialog() {
        final View view = getLayoutInflater().inflate(R.layout.view_change_nick, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final EditText editText = (EditText) view.findViewById(R.id.nick);
        editText.setText(nickName);
        dialog.setView(view).setTitle(getResources().getString(R.string.change_nick))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input only shows a toast. The dialog still closes, because an
                        // AlertDialog positive button dismisses it by default.
                        if (editText.getText().toString()==null||editText.getText().toString().equals("")){
                            toast(getString(R.string.is_null));
                        }else {
                            changeNick(editText.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        dialog.show();
    }

    @Background
    void changeNick(String nicks){
        String token = SharedPreferencesUtil.getSaveUserToken(getApplicationContext());
        // With an empty stored token no request is sent; the abnormal_account message is shown
        // instead.
        if (token.equals("")){
            toast(getResources().getString(R.string.abnormal_account));
        }else {
            try {
                Result result = authClient.changeUser(userId,token,nicks);
                if (result.ok()){
                    changeSucceed(nicks);
                }else if (result.getCode().equals("1006")){
                    tokenFail(MineActivity.this);
                }else {
                    toast(result.getMessage());
                }
            }catch (RestClientException e){
                toast(e.getMessage());
            }
        }
    }

    @UiThread
    void changeSucceed(String nicks){
        toast(getString(R.string.change_succeed));
        // The label and nickName change only after the server confirms, so a failed change leaves
        // the old name for the next dialog.
        nick.setText(nicks);
        nickName = nicks;
    }

    /**
     * Replaces everything after the last dot with "jpg" and lower-cases the rest. For example,
     * "Photo.PNG" gives "Photo." then "photo." then "photo.jpg". A null name or one with no dot
     * returns "".
     */
    private String pngTOjpg(String oldName) {
        String newName = "";
        if (oldName != null && oldName.indexOf(".") != -1) {
            newName = oldName.substring(0, oldName.lastIndexOf(".") + 1).trim().toLowerCase() + "jpg";
            android.util.Log.i("clm", "path===" + newName);
        }
        return newName;
    }
}
