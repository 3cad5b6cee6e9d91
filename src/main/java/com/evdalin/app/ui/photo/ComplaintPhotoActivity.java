/*
 * Builds a repair or complaint submission from up to six photos, one selected tag, optional text
 * and the first address returned for the stored user token. After the views are bound, the screen
 * sets up the title bar, the message receiver and the photo grid, then loads the address and the
 * tag list in the background. Picked or captured photos go in as small thumbnails in list, with
 * their source URIs at the same index in listUri, and the add-photo bitmap stays last while there
 * is room. On submit each selected photo is resampled, recompressed and written to a temp folder,
 * and the paths gathered in allPath are uploaded. The temp folder is then deleted and allPath is
 * cleared.
 */
package com.evdalin.app.ui.photo;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalin.app.R;
import com.evdalin.app.adapter.AddPhotoBaseAdapter;
import com.evdalin.app.adapter.TagArrayAdapter;
import com.evdalin.app.api.addresses.Address;
import com.evdalin.app.api.addresses.AddressClient;
import com.evdalin.app.api.repairs.RegionClient;
import com.evdalin.app.api.repairs.ResultDate;
import com.evdalin.app.api.tags.TAG;
import com.evdalin.app.api.tags.TagClient;
import com.evdalin.app.api.user.Query;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.message.MessageActivity_;
import com.evdalin.app.utils.ImageTools;
import com.evdalin.app.utils.SharedPreferencesUtil;
import com.evdalin.app.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

/**
 * 投诉/报修页面，将图片和正文提交到服务器
 */
@EActivity(R.layout.activity_complaintphoto)
public class ComplaintPhotoActivity extends BaseActivity {


    /**
     * When checked, onKeyRepair sends the complaints text; when unchecked, it sends an empty
     * string.
     */
    @ViewById
    CheckBox details;

    // 选择图片数据源
    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
    /**
     * Holds only photo URIs. Because the add bitmap is always the last entry of list, photo i in
     * list and URI i here refer to the same picture.
     */
    ArrayList<Uri> listUri = new ArrayList<Uri>();

    /**
     * Created in initTagAdapter. onKeyRepair sends its getTag() value, and one_key refuses to
     * submit while that value is null or empty.
     */
    private TagArrayAdapter tagAdapter;

    @Bean
    RegionClient regionClient;

    @Bean
    TagClient tagClient;

    @Bean
    AddressClient addressClient;

    @ViewById
    TextView complaints;

    @ViewById
    GridView tag_view;

    @ViewById
    TextView account;
    @ViewById
    TextView mobile;
    @ViewById
    TextView addresss;
    @ViewById
    GridView gridview;

    /**
     * Set by showUser from the first returned address and sent with the repair. It stays null if
     * the address lookup fails or returns nothing.
     */
    private String addressId;

    /**
     * Set by one_key and reset when a submit finishes or fails. While it is true, further taps
     * only show a loading toast.
     */
    private boolean flagClick = false;

    /**
     * A quarter of the screen width in pixels, passed to AddPhotoBaseAdapter; a 1080-pixel-wide
     * screen gives 270.
     */
    private int width;

    /**
     * Runs after the views are injected. Setting up the grid starts list with the add bitmap
     * alone, so the first cell is the add button.
     */
    @AfterViews
    void main() {

        setNormalTitleBarView();
        // 注册广播接收者
        registerMessageReceiver();




        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels/4; // 屏幕宽度（像素）的四分之一

        gridview.setOnItemClickListener(listener);
        addBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_add_photo);
        list.add(addBitmap);
        adapter = new AddPhotoBaseAdapter(this, list,width);
        gridview.setAdapter(adapter);

        // detail and getTags are @Background, so they return at once and their results reach the
        // views later through the @UiThread methods. initTagAdapter runs synchronously before
        // either result can arrive.
        detail();

        getTags();

        initTagAdapter();
    }

    /**
     * Loads the user's addresses on a background thread, passes them to showUser, and closes the
     * progress dialog afterward.
     */
    @Background
    void detail() {
        String saveUserToken = SharedPreferencesUtil
                .getSaveUserToken(getApplicationContext());
        // With no saved token, only a toast is shown; no request is made and the dialog is not
        // dismissed.
        if (saveUserToken.equals("")) {
            toast(getResources().getString(R.string.abnormal_account));
        } else {

            try {
                Result<Query<Address>> address = addressClient
                        .getAddress(saveUserToken);
                if (address.ok()) {
                    Query<Address> data = address.getData();
                    List<Address> list = data.getList();
                    showUser(list);

                } else {
                    // Code "1006" is handed to tokenFail. Any other failure shows the server
                    // message.
                    if (address.getCode().equals("1006")) {
                        tokenFail(this);
                    } else {
                        toast(address.getMessage());
                    }
                }
            } catch (RestClientException e) {
                toast(e.getMessage());
            }
            dismissProgressDialog();
        }
    }

    /**
     * Fills the contact, mobile and address fields from the first entry only. A null or empty list
     * leaves the fields and addressId unchanged.
     */
    @UiThread
    void showUser(List<Address> list) {
        if (list != null && list.size() > 0) {
            Address address = list.get(0);
            account.setText(address.getContact());
            mobile.setText(address.getMobile());
            addresss.setText(address.getAddress());
            addressId = address.getId();
        }
    }

    /**
     * Submit button handler. It runs the tag check, file preparation and upload off the UI thread,
     * and flagClick keeps a second tap from starting a parallel submit.
     */
    @Click
    void one_key() {
        if(flagClick){
            toast(getString(R.string.loading));
        }else{
            flagClick = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without a selected tag, nothing is written and flagClick is cleared so the
                    // user can try again after choosing one.
                    if (tagAdapter.getTag()!=null&&!tagAdapter.getTag().equals("")) {
                        showProgressDialog();
                        // getFilter must run before onKeyRepair because it fills allPath with the
                        // temp files that the request uploads.
                        getFilter();
                        onKeyRepair();
                    } else {
                        toast(getResources().getString(R.string.please_select_repair_result));
                        flagClick = false;
                    }
                }
            }).start();
        }
    }


    // 获取过滤后的图片路径
    String[] getFilter() {
        // Resolves and writes the selected photos. getFlag() is true only when the grid holds six
        // photos and no add button; when it is false, the last entry of getIntegerList() is left
        // out. Each kept entry is used as an index into getAllImagePath().
        String imageFilterPath[];
        int len = 0;
        if (adapter.getFlag()) {
            len = adapter.getIntegerList().size();
        } else {
            len = adapter.getIntegerList().size() - 1;
        }
        imageFilterPath = new String[len];
        // 根据选中的图片对数组中的内容进行填充
        for (int i = 0; i < len; i++) {
            // getAllImagePath rebuilds the whole array, including media queries, on every pass of
            // this loop.
            imageFilterPath[i] = getAllImagePath()[adapter.getIntegerList().get(
                    i)];
            // Each path is converted into a JPEG in the temp folder, and its new path is appended
            // to allPath.
            if (saveBitmap2file(imageFilterPath[i])) {
                Log.i("clm", "succeed");
            } else {
                com.evdalin.app.utils.Log.i("clm", "fail");
            }
        }

        return imageFilterPath;
    }

    // 获得原始数据中的所有图片
    String[] getAllImagePath() {

        // Produces one file system path per entry of listUri, in the same order.
        String allImagePath[] = new String[listUri.size()];

        for (int i = 0; i < allImagePath.length; i++) {
            if (listUri.get(i).toString().contains("file://")) {
                Log.i("clm", "aaaa--set" + listUri.get(i));
                String contentUri = listUri.get(i).toString();
                String filePath = contentUri.replace("file://", "");
                allImagePath[i] = filePath;
            } else {
                // Gallery URIs are resolved through the MediaStore DATA column. A failed read
                // yields "".
                allImagePath[i] = UrlToPath(listUri.get(i));

            }

        }
        return allImagePath;
    }

    /**
     * The message icon in the custom action bar. It is assigned only when an action bar exists,
     * and both the click handler and the receiver use it.
     */
    private ImageView imageMessage;

    /**
     * Replaces the standard action bar content with a custom layout holding a back button and the
     * message icon.
     */
    public void setNormalTitleBarView() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_complaintphoto);

            actionBar.getCustomView().findViewById(R.id.iv_back).setOnClickListener(mTitleClickListener);

            imageMessage = (ImageView) actionBar.getCustomView().findViewById(R.id.push_image);
            imageMessage.setOnClickListener(notification);
        }
    }


    /**
     * Tapping the message icon shows the no-message drawable, opens the message screen and saves
     * false through saveIcMessage.
     */
    View.OnClickListener notification = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.push_image:
                    imageMessage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_push_null_message));
                    MessageActivity_.intent(ComplaintPhotoActivity.this).start();
                    SharedPreferencesUtil.saveIcMessage(getApplication(), false);
                    break;
            }
        }
    };

    /**
     * Placeholder bitmap used as the add-photo cell. Code finds and removes it by reference in
     * list.
     */
    Bitmap addBitmap;

    private static final int TAKE_PICTURE = 1; // 拍摄照片
    /**
     * Assigned when the camera is launched and read again in onActivityResult, where the captured
     * image is expected at this path.
     */
    private File cameraFile; // 本次拍照的文件
    private static final int CHOOSE_PICTURE = 0; // 选择照片
    private AddPhotoBaseAdapter adapter;

    /**
     * The last cell opens the add-photo dialog only while the add button is present. Any other
     * cell offers view or delete for that photo.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            // With the add button present, the last position is the add cell. When six photos fill
            // the grid, getFlag() is true and every cell, including the last, is a photo.
            if (position + 1 == parent.getCount() && !adapter.getFlag()) {// 选择添加按钮，并且添加按钮未被移除
                new AlertDialog.Builder(ComplaintPhotoActivity.this)
                        .setItems(StringUtils.uploadPhoto,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (which) {
                                            // The dialog's item index is matched against the
                                            // request codes, so the first entry picks from the
                                            // gallery and the second takes a picture.
                                            case CHOOSE_PICTURE:
                                                // 选择本地照片
                                                Intent intent = new Intent(
                                                        Intent.ACTION_PICK,
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                startActivityForResult(intent,
                                                        CHOOSE_PICTURE);
                                                break;
                                            case TAKE_PICTURE:
                                                // 拍照
                                                Intent openCameraIntent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                // Each capture writes a new file on external
                                                // storage, named by the time it was started.
                                                cameraFile = new File(
                                                        Environment
                                                                .getExternalStorageDirectory(),
                                                        "image" + System.currentTimeMillis() + ".jpg");
                                                // EXTRA_OUTPUT makes the camera write the full image
                                                // to cameraFile, and onActivityResult decodes it
                                                // from there.
                                                Uri imageUri = Uri.fromFile(cameraFile);

                                                openCameraIntent.putExtra(
                                                        MediaStore.EXTRA_OUTPUT, imageUri);

                                                startActivityForResult(
                                                        openCameraIntent, TAKE_PICTURE);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).show();
            } else {
                // 删除图片或进行查看
                new AlertDialog.Builder(ComplaintPhotoActivity.this)
                        .setItems(StringUtils.deleteOrCheck,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (which) {
                                            // The viewer is given the source URI at this position.
                                            // That works because photo positions in list and
                                            // listUri match.
                                            case 0:
                                                // 查看图片
                                                ImageShower_.intent(ComplaintPhotoActivity.this).extra("imageBitmap", listUri.get(position)).start();
                                                break;
                                            case 1:
                                                // 删除图片

                                                list.remove(position);
                                                // Both lists are trimmed at the same index to keep
                                                // them aligned. The add bitmap sits after every
                                                // photo, so it keeps its last place.
                                                listUri.remove(position);
                                                // After deleting from a full grid of six, the add
                                                // button is missing. It is appended again and the
                                                // flag is cleared so the last cell opens the add
                                                // dialog once more.
                                                if (!list.contains(addBitmap)) {
                                                    list.add(addBitmap);
                                                    // 重新添加按钮，确保其存在
                                                    adapter.setFlag(false);
                                                }
                                                adapter.notifyDataSetChanged();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).show();
            }

        }
    };

    /**
     * Adds the returned photo for either request code. Any result other than RESULT_CANCELED is
     * handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // The gallery image is loaded, shrunk, and recorded with its content URI. Read
                // errors are only printed, and the grid stays unchanged.
                case CHOOSE_PICTURE:
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();
                    Bitmap mphoto = null;

                    try {
                        // 使用ContentProvider通过URI获取原始图片
                        mphoto = MediaStore.Images.Media.getBitmap(resolver,
                                originalUri);
                        if (mphoto != null) {

                            // Each side is cut to a fifth, so a 4000x3000 photo gives an 800x600
                            // thumbnail for the grid. The full-size bitmap is recycled right away.
                            Bitmap bitmapzoom = ImageTools.zoomBitmap(mphoto,
                                    mphoto.getWidth() / 5, mphoto.getHeight() / 5);
                            mphoto.recycle();
                            // The add bitmap is taken out before the new thumbnail is appended,
                            // then put back at the end, which keeps it last.
                            list.remove(addBitmap);
                            list.add(bitmapzoom);

                            listUri.add(originalUri);

                            // Photo counts are checked after the add. With 5 photos, size 5 < 6,
                            // so the add button returns. With 6 photos, size is 6, so the flag is
                            // set and no button is added.
                            if (list.size() < 6) {
                                adapter.setFlag(false);
                                list.add(addBitmap);
                            } else {
                                adapter.setFlag(true);
                            }

                            // Passes the current list to the adapter before refreshing, as the
                            // camera branch does without the setDate call.
                            adapter.setDate(list);
                            adapter.notifyDataSetChanged();

                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // The camera branch decodes the file written through EXTRA_OUTPUT and follows the
                // same thumbnail and add-button steps as the gallery branch.
                case TAKE_PICTURE:
                    //源图片
                    Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getPath());

                    Bitmap bitmap1 = ImageTools.zoomBitmap(bitmap,
                            bitmap.getWidth() / 5, bitmap.getHeight() / 5);

                    Uri uri = Uri.fromFile(cameraFile);
                    bitmap.recycle();
                    list.remove(addBitmap);
                    list.add(bitmap1);
                    listUri.add(uri);

                    if (list.size() < 6) {
                        adapter.setFlag(false);
                        list.add(addBitmap);
                    } else {
                        adapter.setFlag(true);
                    }
                    adapter.notifyDataSetChanged();
                    // The thumbnail is also passed to ImageTools.savePhotoToSDCard under the
                    // external storage root, named with the current time in milliseconds.
                    ImageTools.savePhotoToSDCard(bitmap1, Environment
                            .getExternalStorageDirectory().getAbsolutePath(), String
                            .valueOf(System.currentTimeMillis()));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sends the repair request with the token, addressId, selected tag, text and every path in
     * allPath, then closes the progress dialog whatever the outcome.
     */
    @Background
    void onKeyRepair() {
        String saveUserToken = SharedPreferencesUtil
                .getSaveUserToken(getApplicationContext());
        String str = "";
        // The text field is used only when the details box is checked.
        if (details.isChecked()) {
            str = complaints.getText().toString();
        } else {
            str = "";
        }
        try {
            // The text is encoded to UTF-8 bytes and read back as ISO-8859-1, which maps each byte
            // to one char. A client that encodes the string as ISO-8859-1 therefore sends the
            // original UTF-8 bytes.
            Result result = regionClient.repairMessage(saveUserToken, addressId, tagAdapter.getTag(), new String(str.getBytes("utf-8"), "ISO-8859-1"), allPath);

            if (result.ok()) {
                repairSucceed();
            } else {
                // "1006" is sent to tokenFail, as in detail. Other failures go to repairFail.
                if (result.getCode().equals("1006")) {
                    tokenFail(this);
                } else {
                    repairFail(result);

                }
            }

        } catch (RestClientException e) {
            e.printStackTrace();
            toast(e.getMessage());
            // The next submit writes its files again, so their paths are listed again.
            allPath.clear();
            flagClick = false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * After a success the temp JPEGs are removed and flagClick is cleared so another submit can
     * start.
     */
    @UiThread
    void repairSucceed() {
        toast(getString(R.string.wait));

        allPath.clear();
        deleteWorkFolder();
        flagClick = false;
    }

    /**
     * Shows the server message, then clears allPath, removes the temp files and unlocks the submit
     * button, just as on success.
     */
    @UiThread
    void repairFail(Result result) {
        toast(result.getMessage());
        allPath.clear();
        deleteWorkFolder();
        flagClick = false;
    }

    /**
     * Fetches the tag list in the background. Results go to showTag, and failures only show a
     * toast.
     */
    @Background
    void getTags() {
        try {
            ResultDate<TAG> result = tagClient.getTags("0");

            if (result.ok()) {
                List<TAG> data = result.getData();
                showTag(data);
            } else {
                toast(result.getMessage());
            }

        } catch (RestClientException e) {
            toast(e.getMessage());
        }
    }

    /**
     * A null or empty list leaves the adapter empty, so no tag can be chosen and one_key keeps
     * refusing to submit.
     */
    @UiThread
    void showTag(List<TAG> list) {
        if (list != null && list.size() > 0) {
            tagAdapter.addAll(list);
        }
    }

    /**
     * Must run before any tag result reaches showTag, because showTag uses tagAdapter.
     */
    void initTagAdapter() {
        tagAdapter = new TagArrayAdapter(this);
        tag_view.setAdapter(tagAdapter);

    }


    /**
     * Temp file paths for the submit in progress. saveBitmap2file appends to it, onKeyRepair sends
     * it, and it is cleared after every reply or request error.
     */
    private List<String> allPath = new ArrayList<String>();

    // 将Uri转换为路径
    String UrlToPath(Uri originalUri) {

        // Returns "" when the image cannot be opened. The full bitmap is decoded first, and an
        // IOException from that step skips the path query.
        ContentResolver resolver = getContentResolver();
        String mPhotoFileName = "";
        Bitmap mphoto = null;
        try {
            // 使用ContentProvider通过URI获取原始图片
            mphoto = MediaStore.Images.Media.getBitmap(resolver, originalUri);
            String[] proj = {MediaStore.Images.Media.DATA};
            // The query asks only for the DATA column, which holds the image's file path. The
            // cursor is moved to its first row before that column is read.
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            // 获得图片路径所在列的索引值
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();
            // 最后根据索引值获取图片路径
            mPhotoFileName = cursor.getString(column_index);

        } catch (IOException e) {
            toast(e.getMessage());
        }

        return mPhotoFileName;
    }


    /**
     * Decodes srcPath at reduced size. It reads the bounds first, derives a sample size from them,
     * then decodes again and hands the result to compressImage.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 高和宽按800*480分辨率设置
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // A 3264x2448 landscape image gives be = (int)(3264/480) = 6, and a 1080x1920 portrait
        // gives (int)(1920/800) = 2. A square image matches neither branch and keeps be = 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Guards the (int) truncation, so inSampleSize is always at least 1.
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap, srcPath);// 压缩好比例大小后再进行质量压缩

    }

    /**
     * Re-encodes the bitmap as JPEG in memory, lowering quality until the data is at most 100 KB,
     * then decodes those bytes back into a new bitmap.
     */
    private Bitmap compressImage(Bitmap image, String srcPath) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;

        // The first pass repeats quality 100, then 90, 80 and so on, each step 10 lower. A 150 KB
        // start therefore goes through 100, then 90, and stops once the result is 100 KB or less.
        while ((baos.toByteArray().length / 1024) > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        // The returned bitmap carries the compression loss, but the caller writes it out again as
        // a new JPEG.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Writes a resampled, recompressed copy of srcPath into the temp folder as a JPEG and returns
     * whether compress reported success.
     */
    boolean saveBitmap2file(String srcPath) {
        Bitmap bmp = getimage(srcPath);
        // When srcPath is not a file, "aa" is used. pngTOjpg gives every name a .jpg extension.
        String fileName = "aa";
        File file = new File(srcPath);
        if (file.isFile()) {
            fileName = file.getName();
        }
        fileName = pngTOjpg(fileName);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            // The temp file is named after the source file, so two sources with the same name go
            // to the same temp path.
            File tempFile = new File(getWorkFolder() + "temp/" + fileName);
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
            }
            stream = new FileOutputStream(getWorkFolder() + "temp/" + fileName);
            // The path is recorded once the stream opens, before any bytes are written.
            allPath.add(getWorkFolder() + "temp/" + fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // Quality 100 saves the already reduced bitmap at this size without further JPEG
        // reduction.
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }


    // 查询工作目录
    private String getWorkFolder() {
        // Base folder for temporary upload files. saveBitmap2file and deleteWorkFolder both use
        // its temp subfolder.
        return Environment.getExternalStorageDirectory() + "/Android/data/com.evdalin.app/";
    }

    /**
     * Clears out the temp folder after a submit. Only files directly inside it are removed, since
     * saveBitmap2file creates no subfolders there.
     */
    private void deleteWorkFolder() {
        File f = new File(getWorkFolder() + "temp");
        if (f.exists()) {
            if (f.isDirectory()) {
                for (File temp : f.listFiles()) {
                    temp.delete();
                }
            }
            // File.delete removes a directory only when it is empty, so this succeeds once the
            // loop has deleted every file.
            f.delete();
        }
    }

    // 将文件扩展名改为jpg
    private String pngTOjpg(String oldName) {
        String newName = "";
        if (oldName != null) {
            if (oldName.indexOf(".") != -1) {
                // Keeps everything up to and including the last dot, trims and lowercases it, then
                // appends jpg. For example, "IMG_01.PNG" becomes "img_01.jpg" and "a.b.png"
                // becomes "a.b.jpg".
                newName = oldName.substring(0, oldName.lastIndexOf(".") + 1).trim().toLowerCase() + "jpg";
                Log.i("clm", "path===" + newName);
            } else {
                newName = oldName.trim().toLowerCase() + ".jpg";
            }
        }
        // Returns "" for null; a name with no dot gets ".jpg" added.
        return newName;
    }


    /*
    * 广播接收者---动态注册
    * */

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Action of the broadcast that signals a new message. registerMessageReceiver filters on it
     * and onReceive checks it again.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    //注册极光广播接收者
    public void registerMessageReceiver() {
        // Registered at runtime from main and unregistered in onDestroy, so the receiver is active
        // only while this screen exists.
        mMessageReceiver = new ComplaintPhotoActivity.MessageReceiver();
        IntentFilter filter = new IntentFilter();

        // 1000 is the highest value IntentFilter.setPriority documents for ordinary use, so this
        // receiver sorts early among ordered-broadcast receivers.
        filter.setPriority(1000); //设置广播接收者的优先级
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Each registration made in main has a matching unregister here.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * An inner class, so it can reach the activity's imageMessage and resources.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast switches the action bar icon to the new-message drawable. The
            // message and extras are only logged, and the log line is written only when extras is
            // not empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                imageMessage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_push_message));
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("key-message" + message);
                if (!StringUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + "--" + extras);
                    Log.i("clm", showMsg.toString());
                }
            }
        }
    }
}
