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

/**
 * Rows come from ArrayAdapter's own items through getItem. The list field set by setMap is not
 * read in this class.
 */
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
        CachaView cachaView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_onsite_audit_item, null);
            cachaView = new CachaView();
            cachaView.phone = (ImageView) convertView.findViewById(R.id.phone);
            cachaView.phoneAndName = (TextView) convertView.findViewById(R.id.phone_and_name);
            cachaView.onSiteAudit = (ImageView) convertView.findViewById(R.id.on_site_audit);
            cachaView.money = (TextView) convertView.findViewById(R.id.money);
            cachaView.endTime = (TextView) convertView.findViewById(R.id.end_time);
            cachaView.createTime = (TextView) convertView.findViewById(R.id.create_time);
            cachaView.orderNo = (TextView) convertView.findViewById(R.id.order_no);
            // The holder is stored under a key, so the same row can also carry the detail URL
            // under R.id.orderUrl.
            convertView.setTag(R.id.orderView, cachaView);

        } else {

            cachaView = (CachaView) convertView.getTag(R.id.orderView);
            convertView.getTag(R.id.orderUrl);


        }
        // This is set on every bind, so a recycled row always carries the URL of the order it
        // currently shows.
        convertView.setTag(R.id.orderUrl, item.getDetail_url());

        cachaView = (CachaView) convertView.getTag(R.id.orderView);
        // When flag is true the order number is shown, prefixed by the order_no string.
        if (flag){
            cachaView.orderNo.setVisibility(View.VISIBLE);
            cachaView.orderNo.setText(context.getResources().getString(R.string.order_no)+item.getOrder_no());
        } else {
            cachaView.orderNo.setVisibility(View.GONE);
        }

        cachaView.money.setText(item.getPrice());
        // The row is hidden (INVISIBLE keeps its space) only when both phone and name are empty.
        // Otherwise both parts are joined; a null part is concatenated as "null".
        if (StringUtils.isNullEmpty(item.getContact_phone())&&StringUtils.isNullEmpty(item.getContact_name())){
            cachaView.phoneAndName.setVisibility(View.INVISIBLE);
        }else {
            cachaView.phoneAndName.setText(item.getContact_phone()+"\t|\t"+item.getContact_name());
            cachaView.phoneAndName.setVisibility(View.VISIBLE);
        }


        cachaView.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +item.getContact_phone()));

                context.startActivity(intent);
            }
        });
        // Kind "3" uses the repair icon and kind "2" the audit icon, both with the hours-left
        // text. Any other or null kind shows the description and hides the phone icon, though its
        // click listener stays attached.
        if (item.getKind() != null && item.getKind().equals("3")) {
            cachaView.onSiteAudit.setImageResource(R.mipmap.ic_on_site_repair);
            cachaView.phoneAndName.setTextColor(context.getResources().getColor(R.color.on_site_repair));
            cachaView.phone.setVisibility(View.VISIBLE);
            cachaView.endTime.setText(context.getResources().getString(R.string.predict2)+getTimeForRrsult(item.getDeadline())+context.getResources().getString(R.string.end_repair_time));
        }
        else if (item.getKind() != null && item.getKind().equals("2")) {
            cachaView.phoneAndName.setTextColor(context.getResources().getColor(R.color.on_site_audit));
            cachaView.onSiteAudit.setImageResource(R.mipmap.ic_on_site_audit);
            cachaView.endTime.setText(context.getResources().getString(R.string.predict2)+getTimeForRrsult(item.getDeadline())+context.getResources().getString(R.string.end_repair_time));
            cachaView.phone.setVisibility(View.VISIBLE);
        }
        else {
            cachaView.phoneAndName.setTextColor(context.getResources().getColor(R.color.button));
            cachaView.onSiteAudit.setImageResource(R.mipmap.ic_on_site_message);
            cachaView.endTime.setText(item.getDescription());
            cachaView.phone.setVisibility(View.INVISIBLE);
        }
        // The deadline string is shown as given, unformatted.
        cachaView.createTime.setText(item.getDeadline());
        return convertView;
    }

    // whole hours left until the deadline, 0 once it has passed
    private long getTimeForRrsult(String deadline) {
        long newTime=System.currentTimeMillis();
        // This is compared with currentTimeMillis, so the parsed deadline must be in epoch
        // milliseconds.
        long cc=StringUtils.toLongForTime(deadline);
        long  dd=(cc-newTime)/1000;
        Log.i("clm",deadline+"ffff"+newTime+"cccc--"+cc+"----++"+dd);
        // For example, 100 hours left is 360000 s, which gives 100 hours.
        if (dd>0)
            return dd/3600;
        else
            return 0;
    }

    class CachaView {
        ImageView phone;
        TextView phoneAndName;
        ImageView onSiteAudit;
        TextView endTime;
        TextView createTime;
        TextView money;
        TextView orderNo;
    }
}
