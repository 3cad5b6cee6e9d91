package com.evdalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evdalin.app.R;
import com.evdalin.app.api.tags.TAG;
import com.evdalin.app.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Checked rows are collected as 1-based position strings, and getTag joins them.
 */
public class TagArrayAdapter extends ArrayAdapter<TAG> {
    private Context context;
    private List<String> listTag=new ArrayList<>();
    private boolean postionFlag=false;
    public TagArrayAdapter(Context context) {
        super(context,0);

        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TAG item=getItem(position);
        CachaView cachaView;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.complaints_item,null);
            cachaView=new CachaView();
            cachaView.complaints= (EditText) convertView.findViewById(R.id.complaints);
            cachaView.select= (CheckBox) convertView.findViewById(R.id.select);
            convertView.setTag(cachaView);
        }else {
            cachaView= (CachaView) convertView.getTag();
            // A row recycled from another position takes this position's tag, text and checked state.
            if (!String.valueOf(position+1).equals(cachaView.select.getTag())){
                cachaView.select.setOnCheckedChangeListener(null);
                cachaView.select.setChecked(listTag.contains(String.valueOf(position+1)));
                cachaView.select.setTag(String.valueOf(position+1));
                cachaView.complaints.setText(item.getTag());
                cachaView.select.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
// A new row is bound when it is being appended after the existing children.
if (parent.getChildCount()==position){
    // Position 0 is bound only once per refresh, guarded by postionFlag.
    if (position==0&&!postionFlag){
        postionFlag=true;
        // Tags are 1-based: position 0 becomes "1".
        cachaView.select.setTag(String.valueOf(position+1));
        cachaView.complaints.setText(item.getTag());
        cachaView.complaints.setFocusable(false);
        cachaView.select.setOnCheckedChangeListener(checkedChangeListener);

    }else if (position!=0){
        cachaView.select.setTag(String.valueOf(position+1));
        cachaView.complaints.setText(item.getTag());
        cachaView.complaints.setFocusable(false);
        cachaView.select.setOnCheckedChangeListener(checkedChangeListener);
    }
    Log.i("clm", "aaaa");
}
        return convertView;
    }
    /**
     * Tags are joined with commas, e.g. ["1","3"] gives "1,3". An empty selection gives "".
     */
    public String getTag(){
        int size=listTag.size();
        StringBuffer str=new StringBuffer();
        for (int i=0;i<size;i++){
            if (i==size-1){
                str.append(String.valueOf(listTag.get(i)));
            }else
                str.append(String.valueOf(listTag.get(i))).append(",");
        }
        return str.toString();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // This lets position 0 bind again after a refresh. listTag is kept as it is.
        postionFlag=false;
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("clm", "i===" + buttonView.getTag());
            if (isChecked){
                listTag.add((String) buttonView.getTag());
            }else {
               // This removes only the first equal string.
               listTag.remove((String)buttonView.getTag());
            }
        }
    };



    class CachaView{
        EditText complaints;
        CheckBox select;

    }
}
