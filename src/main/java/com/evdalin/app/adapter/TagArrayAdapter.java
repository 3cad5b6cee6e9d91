/*
 * Lists TAG items as rows with a text field and a checkbox, and collects the checked rows in
 * listTag as 1-based position strings. getView either rebinds a recycled row to its new position
 * or, when the row is appended after the parent's children, sets its tag, text and listener. The
 * shared checkedChangeListener then adds or removes that string as the box toggles, and getTag
 * joins the selection with commas. notifyDataSetChanged resets positionFlag but leaves listTag
 * untouched, so selections survive a refresh.
 */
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

public class TagArrayAdapter extends ArrayAdapter<TAG> {
    private Context context;
    /**
     * Selected rows as strings of position+1, kept in the order they were checked; unchecking
     * removes the string by value.
     */
    private List<String> listTag=new ArrayList<>();
    private boolean positionFlag=false;
    public TagArrayAdapter(Context context) {
        super(context,0);

        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TAG item=getItem(position);
        CacheView cacheView;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.complaints_item,null);
            cacheView=new CacheView();
            cacheView.complaints= (EditText) convertView.findViewById(R.id.complaints);
            cacheView.select= (CheckBox) convertView.findViewById(R.id.select);
            convertView.setTag(cacheView);
        }else {
            cacheView= (CacheView) convertView.getTag();
            // A row recycled from another position takes this position's tag, text and checked state.
            if (!String.valueOf(position+1).equals(cacheView.select.getTag())){
                // Detached before setChecked so that restoring the state does not fire the
                // listener and add or remove the string a second time.
                cacheView.select.setOnCheckedChangeListener(null);
                cacheView.select.setChecked(listTag.contains(String.valueOf(position+1)));
                cacheView.select.setTag(String.valueOf(position+1));
                cacheView.complaints.setText(item.getTag());
                cacheView.select.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
// A new row is bound when it is being appended after the existing children.
if (parent.getChildCount()==position){
    // Position 0 is bound only once per refresh, guarded by positionFlag.
    if (position==0&&!positionFlag){
        positionFlag=true;
        cacheView.select.setTag(String.valueOf(position+1));
        cacheView.complaints.setText(item.getTag());
        // Not focusable, so the EditText serves as a label and does not take focus for editing.
        cacheView.complaints.setFocusable(false);
        cacheView.select.setOnCheckedChangeListener(checkedChangeListener);

    }else if (position!=0){
        cacheView.select.setTag(String.valueOf(position+1));
        cacheView.complaints.setText(item.getTag());
        cacheView.complaints.setFocusable(false);
        cacheView.select.setOnCheckedChangeListener(checkedChangeListener);
    }
    Log.i("clm", "aaaa");
}
        return convertView;
    }
    /**
     * With rows 1 and 3 checked in that order, returns "1,3"; with nothing checked, returns an
     * empty string.
     */
    public String getTag(){
        int size=listTag.size();
        StringBuffer str=new StringBuffer();
        for (int i=0;i<size;i++){
            if (i==size-1){
                str.append(listTag.get(i));
            }else
                str.append(listTag.get(i)).append(",");
        }
        return str.toString();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        positionFlag=false;
    }

    /**
     * Reads the position string from the box's tag, so the tag must be set before the listener is
     * attached, which is the order getView follows.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("clm", "i===" + buttonView.getTag());
            if (isChecked){
                listTag.add((String) buttonView.getTag());
            }else {
               listTag.remove((String)buttonView.getTag());
            }
        }
    };



    /**
     * Holder stored as the row's tag; its checkbox tag marks the bound position.
     */
    class CacheView{
        EditText complaints;
        CheckBox select;

    }
}
