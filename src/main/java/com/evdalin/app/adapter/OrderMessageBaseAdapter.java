/*
 * Binds Order items to rows showing the price, the contact phone and name, a kind icon and a
 * deadline-based time line, with a phone icon that opens the dialer. getView reads each Order
 * through ArrayAdapter's own getItem. It picks colours, icon and text by the kind string, and uses
 * getTimeForResult to turn the deadline into whole hours left. The flag given to the constructor
 * decides whether the order number line is shown. Each row view also carries its order's detail
 * URL as a keyed tag.
 */
package com.evdalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalin.app.R;
import com.evdalin.app.api.orders.Order;
import com.evdalin.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderMessageBaseAdapter extends ArrayAdapter<Order> {
    private Context context;
    private List<Order> list=new ArrayList<Order>();
    private boolean flag=false;//哪一个界面进入的标识
    public OrderMessageBaseAdapter(Context context,boolean flag) {
        super(context,0);
        this.flag=flag;

        this.context=context;
    }

    public void setMap(List<Order> list) {
        this.list=list;


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Order item = getItem(position);
        CacheView cacheView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_onsite_audit_item, null);
            cacheView = new CacheView();
            cacheView.phone = (ImageView) convertView.findViewById(R.id.phone);
            cacheView.phoneAndName = (TextView) convertView.findViewById(R.id.phone_and_name);
            cacheView.onSiteAudit = (ImageView) convertView.findViewById(R.id.on_site_audit);
            cacheView.money = (TextView) convertView.findViewById(R.id.money);
            cacheView.endTime = (TextView) convertView.findViewById(R.id.end_time);
            cacheView.createTime = (TextView) convertView.findViewById(R.id.create_time);
            cacheView.orderNo = (TextView) convertView.findViewById(R.id.order_no);
            // Keyed tags let the holder and the detail URL share one view without overwriting each
            // other; Android requires these keys to be resource ids.
            convertView.setTag(R.id.orderView, cacheView);

        } else {

            cacheView = (CacheView) convertView.getTag(R.id.orderView);


        }
        // Set on every bind, not only on inflate, so a recycled row carries the URL of the order
        // it now shows.
        convertView.setTag(R.id.orderUrl, item.getDetail_url());

        if (flag){
            cacheView.orderNo.setVisibility(View.VISIBLE);
            cacheView.orderNo.setText(context.getResources().getString(R.string.order_no)+item.getOrder_no());
        } else {
            cacheView.orderNo.setVisibility(View.GONE);
        }

        cacheView.money.setText(item.getPrice());
        // The line is hidden only when both phone and name are empty. Otherwise the two are joined
        // by a bar padded with tabs, as phone, tab, bar, tab, name.
        if (StringUtils.isNullEmpty(item.getContact_phone())&&StringUtils.isNullEmpty(item.getContact_name())){
            // INVISIBLE rather than GONE keeps the row's height the same whether or not the
            // contact line shows.
            cacheView.phoneAndName.setVisibility(View.INVISIBLE);
        }else {
            cacheView.phoneAndName.setText(item.getContact_phone()+"\t|\t"+item.getContact_name());
            cacheView.phoneAndName.setVisibility(View.VISIBLE);
        }


        // A new listener on each bind captures this row's item, so a recycled row dials the
        // current contact. ACTION_DIAL only opens the dialer with the number filled in and does
        // not place the call.
        cacheView.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +item.getContact_phone()));

                context.startActivity(intent);
            }
        });
        // Kind is compared as a string. Null, or any value other than "3" or "2", falls to the
        // last branch, which shows the description and hides the phone icon while keeping its
        // space.
        if (item.getKind() != null && item.getKind().equals("3")) {
            cacheView.onSiteAudit.setImageResource(R.mipmap.ic_on_site_repair);
            cacheView.phoneAndName.setTextColor(context.getResources().getColor(R.color.on_site_repair));
            cacheView.phone.setVisibility(View.VISIBLE);
            // The middle value is the whole hours from getTimeForResult, placed between two string
            // resources.
            cacheView.endTime.setText(context.getResources().getString(R.string.predict2)+getTimeForResult(item.getDeadline())+context.getResources().getString(R.string.end_repair_time));
        }
        else if (item.getKind() != null && item.getKind().equals("2")) {
            cacheView.phoneAndName.setTextColor(context.getResources().getColor(R.color.on_site_audit));
            cacheView.onSiteAudit.setImageResource(R.mipmap.ic_on_site_audit);
            cacheView.endTime.setText(context.getResources().getString(R.string.predict2)+getTimeForResult(item.getDeadline())+context.getResources().getString(R.string.end_repair_time));
            cacheView.phone.setVisibility(View.VISIBLE);
        }
        else {
            cacheView.phoneAndName.setTextColor(context.getResources().getColor(R.color.button));
            cacheView.onSiteAudit.setImageResource(R.mipmap.ic_on_site_message);
            cacheView.endTime.setText(item.getDescription());
            cacheView.phone.setVisibility(View.INVISIBLE);
        }
        // createTime shows the raw deadline string in every branch, while endTime shows hours left
        // only for kinds 2 and 3.
        cacheView.createTime.setText(item.getDeadline());
        return convertView;
    }

    // whole hours left until the deadline, 0 once it has passed
    private long getTimeForResult(String deadline) {
        long newTime=System.currentTimeMillis();
        long deadlineTime=StringUtils.toLongForTime(deadline);
        // Integer division drops partial seconds here and partial hours below. 5399 s left gives 1
        // hour, and 3599 s gives 0, the same result as a deadline that has passed.
        long secondsLeft=(deadlineTime-newTime)/1000;
        Log.i("clm",deadline+"ffff"+newTime+"cccc--"+deadlineTime+"----++"+secondsLeft);
        // For example, 100 hours left is 360000 s, which gives 100 hours.
        if (secondsLeft>0)
            return secondsLeft/3600;
        else
            return 0;
    }

    /**
     * Holder stored under the R.id.orderView key so that recycled rows skip findViewById.
     */
    class CacheView {
        ImageView phone;
        TextView phoneAndName;
        ImageView onSiteAudit;
        TextView endTime;
        TextView createTime;
        TextView money;
        TextView orderNo;
    }
}
