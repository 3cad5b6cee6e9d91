/*
 * Edits the user's contact address. On start it loads the address list with the saved token, fills
 * contact, mobile, address and area from the first entry, and keeps that entry's id. The area
 * field opens a picker built from a background region request, and a choice sets the area and city
 * ids. Confirming validates the form, stores the values in fields, and sends them through
 * addressClient.changeAddress; on success it opens UserActivity_. Network work runs in @Background
 * methods, and view updates go through @UiThread methods.
 */
package com.evdalin.app.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.evdalin.app.R;
import com.evdalin.app.api.addresses.Address;
import com.evdalin.app.api.addresses.AddressClient;
import com.evdalin.app.api.repairs.Parents;
import com.evdalin.app.api.repairs.RegionClient;
import com.evdalin.app.api.repairs.ResultDate;
import com.evdalin.app.api.repairs.Tree;
import com.evdalin.app.api.user.Query;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.utils.SharedPreferencesUtil;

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

@EActivity(R.layout.activity_change_usermessage)
public class ChangeUserMessageActivity extends BaseActivity {

    @Bean
    AddressClient addressClient;

    @Bean
    RegionClient regionClient;

    @ViewById
    EditText account, mobile, area, addresss;

    /**
     * checkAccess assigns these just before changeUser sends them; areaMsg is only used for the
     * empty check.
     */
    private String accountMsg, mobileMsg, areaMsg, addressMsg;
    /**
     * addressId comes from the loaded entry. cityId and areaId are assigned only by
     * showShanghaiDetail and the dialog click, so they remain null if the picker was never used.
     */
    private String addressId,areaId,cityId;

    /**
     * listArea holds dialog labels and listId the matching ids at the same index, so they must
     * always change together.
     */
    List<String> listArea = new ArrayList<String>();
    List<String> listId = new ArrayList<String>();

    /**
     * The progress dialog must be shown before detail starts, because detail closes it when it
     * finishes.
     */
    @AfterViews
    void main() {
        setNormalTitleBarView(R.string.change_message);
        showProgressDialog();
        detail();
    }

    @Click
    void select_area() {
        getShanghaiDetail();
    }

    @Click
    void confirm_message() {
        if (checkAccess())
            changeUser();
    }

    @Background
    void getShanghaiDetail() {
        try {
            // A not-ok result or a RestClientException is toasted and no dialog opens.
            ResultDate<Tree> result = regionClient.getShanghai();
            if (result.ok()) {
                showShanghaiDetail(result);
            } else {
                toast(result.getMessage());
            }
        } catch (RestClientException e) {
            toast(e.getMessage());
        }
    }

    @UiThread
    void showShanghaiDetail(ResultDate<Tree> trees) {
        // Requires a non-empty data list. The first tree gives cityId, and its children give the
        // choices; for example, children X (id 3) and Y (id 5) give labels [X, Y] and ids [3, 5].
        cityId=trees.getData().get(0).getId();
        List<Parents> shangHai=trees.getData().get(0).getChildren();
        // Emptying both lists first keeps a second pick from stacking duplicate rows.
        listArea.clear();
        listId.clear();
        if(shangHai!=null){
            for(Parents parents:shangHai){
                listArea.add(parents.getRegion_name());
                listId.add(parents.getId());
            }
        }
        dialog();
    }


    void dialog() {
        ListAdapter listAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listArea);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.select_area)
                .setAdapter(listAdapter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The row index selects from both lists; with the example above,
                                // tapping row 0 sets areaId to 3 and shows X.
                                areaId = listId.get(which);
                                area.setText(listArea.get(which));
                            }
                        });
        builder.show();
    }


    @Background
    void detail() {
        String token = SharedPreferencesUtil
                .getSaveUserToken(getApplicationContext());
        // With no saved token, no request is made and an abnormal-account toast appears.
        if (token.equals("")) {
            toast(getResources().getString(R.string.abnormal_account));
        } else {
            try {
                Result<Query<Address>> result = addressClient.getAddress(token);
                if (result.ok()) {
                    showUser(result.getData().getList());
                } else {
                    // Code 1006 goes to tokenFail; any other error message is toasted.
                    if (result.getCode().equals("1006")) {
                        tokenFail(this);
                    } else {
                        toast(result.getMessage());
                    }
                }
            } catch (RestClientException e) {
                toast(e.getMessage());
            }
        }
        // Reached after every branch, so the progress dialog from main always closes.
        dismissProgressDialog();
    }

    @UiThread
    void showUser(List<Address> addresses) {
        // Only the first address fills the form; a null or empty list leaves everything blank.
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            account.setText(address.getContact());
            mobile.setText(address.getMobile());
            addresss.setText(address.getAddress());
            addressId = address.getId();
            area.setText(address.getRegion());
        }
    }


    @Background
    void changeUser() {
        String token = SharedPreferencesUtil
                .getSaveUserToken(getApplicationContext());
        if (token.equals("")) {
            toast(getResources().getString(R.string.abnormal_account));
        } else {
            try {
                // The save call handles code 1006 with tokenFail, and any other failure with a
                // toast.
                Result result = addressClient.changeAddress(addressId,token, "25", cityId, areaId, addressMsg, accountMsg, mobileMsg,"1");
                if (result.ok()) {
                    changeSucceed();
                } else {
                    if (result.getCode().equals("1006")) {
                        tokenFail(this);
                    } else {
                        toast(result.getMessage());
                    }
                }
            } catch (RestClientException e) {
                toast(e.getMessage());
            }
        }
    }

    /**
     * Fields are checked in the order account, mobile, area, address, and the first empty one
     * decides the message. For example, account and mobile filled but area empty toasts
     * select_area and returns false.
     */
    boolean checkAccess() {
        accountMsg = account.getText().toString();
        mobileMsg = mobile.getText().toString();
        addressMsg = addresss.getText().toString();
        areaMsg=area.getText().toString();
        if (TextUtils.isEmpty(accountMsg)) {
            toast(getResources().getString(R.string.username_null));
            return false;
        } else if (TextUtils.isEmpty(mobileMsg)) {
            toast(getResources().getString(R.string.phone_null));
            return false;
        }else if(TextUtils.isEmpty(areaMsg)){
            toast(getResources().getString(R.string.select_area));
            return  false;
        }else if(TextUtils.isEmpty(addressMsg)){
            toast(getResources().getString(R.string.address_null));
            return  false;
        }else {
            return true;
        }
    }


    @UiThread
    void changeSucceed() {
        toast(getResources().getString(R.string.change_succeed));
        // After the success toast, UserActivity_ is started; this activity stays in the back
        // stack.
        UserActivity_.intent(this).start();
    }


}
