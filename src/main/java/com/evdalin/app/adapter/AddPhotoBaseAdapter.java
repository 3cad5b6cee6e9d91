/*
 * Shows bitmaps as square photo cells, each with a checkbox whose positions are tracked in
 * integerList as the current selection. getView binds a cell, checks its box and records its
 * position. The shared checkedChangeListener then adds or removes positions as the user toggles
 * boxes. notifyDataSetChanged empties integerList and resets positionFlag, so the next round of
 * binds rebuilds the selection. The last cell hides its checkbox and frame, except that cell 5
 * follows flag instead.
 */
package com.evdalin.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalin.app.R;
import com.evdalin.app.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoBaseAdapter extends BaseAdapter {
    /**
     * Bitmaps shown, one per position; setDate swaps this list without refreshing, so the cells
     * change only after notifyDataSetChanged.
     */
    private List<Bitmap> list;
    private Context context;
    /**
     * Side length in pixels of each square photo; the frame view is 24 larger on each axis.
     */
    private int width;
    /**
     * Positions are appended once on bind and on every check, removed on uncheck, and cleared in
     * notifyDataSetChanged.
     */
    public List<Integer> integerList=new ArrayList<>();
    /**
     * When true, cell 5 keeps its checkbox and frame visible.
     */
    private boolean flag;
    /**
     * Set once a position has been recorded through the child-count branch of getView; cleared
     * again by notifyDataSetChanged.
     */
    private boolean positionFlag=false;

    public AddPhotoBaseAdapter(Context context,List<Bitmap> list,int width){
        this.context=context;
        this.list=list;
        this.width=width;
    }


    public void setDate(ArrayList<Bitmap> list){
        this.list=list;
    }
    public void setFlag(Boolean flag){
        this.flag=flag;
    }
    public  boolean getFlag(){
        return this.flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CacheView cacheView;
        if (convertView==null){
            cacheView=new CacheView();
            convertView= LayoutInflater.from(context).inflate(R.layout.complaintphoto_item,null);
            cacheView.solid= (TextView) convertView.findViewById(R.id.white);
            cacheView.photo= (ImageView) convertView.findViewById(R.id.photo);
            cacheView.selectAdd= (CheckBox) convertView.findViewById(R.id.select_add);
            convertView.setTag(cacheView);
        }else {
            cacheView= (CacheView) convertView.getTag();
        }
        // Each bind marks the item checked, so shown items count as selected by default. The
        // listener is detached first, so a recycled row does not report its old position.
        cacheView.selectAdd.setOnCheckedChangeListener(null);
        cacheView.selectAdd.setChecked(true);
        // Position 0 is recorded only while the parent has no children and positionFlag is unset,
        // so at most once per refresh. Every other position is recorded once.
        if (parent.getChildCount()==position&&!positionFlag){
            integerList.add(position);
            positionFlag=true;
        }else if (position!=0&&!integerList.contains(position)){
            integerList.add(position);

        }
        cacheView.selectAdd.setTag(position);
        cacheView.selectAdd.setOnCheckedChangeListener(checkedChangeListener);
        // With 4 bitmaps, only position 3 matches and loses its checkbox and frame.
        if (position+1==list.size()){
            cacheView.solid.setVisibility(View.GONE);
            cacheView.selectAdd.setVisibility(View.GONE);
        }else {
            cacheView.solid.setVisibility(View.VISIBLE);
            cacheView.selectAdd.setVisibility(View.VISIBLE);
        }
        // Runs after the last-cell rule and overrides it: with 6 bitmaps, position 5 is last yet
        // still shows its checkbox when flag is true.
        if (position==5){
            if (!flag){
                cacheView.solid.setVisibility(View.GONE);
                cacheView.selectAdd.setVisibility(View.GONE);
            }else {
                cacheView.solid.setVisibility(View.VISIBLE);
                cacheView.selectAdd.setVisibility(View.VISIBLE);

            }
        }
        // The existing params object is edited in place. With width 200 the photo becomes 200 by
        // 200 and the frame 224 by 224.
        ViewGroup.LayoutParams layoutParams=cacheView.photo.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=width;
        cacheView.photo.setImageBitmap(list.get(position));
        cacheView.solid.setHeight(width+24);
        cacheView.solid.setWidth(width+24);

        return convertView;
    }

    public List<Integer> getIntegerList() {
        return integerList;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clearing after the super call means the rebinding that follows starts from an empty
        // selection and can record position 0 again.
        integerList.clear();
        positionFlag=false;
    }

    /**
     * Shared by every checkbox; it reads the position from the Integer tag that getView sets
     * before attaching it.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("clm","lm--"+(int)buttonView.getTag());
            if (isChecked){
                integerList.add((int)buttonView.getTag());
            }else {
                // remove the position value, not the element at that index
                integerList.remove((Integer)buttonView.getTag());
            }
        }
    };


    /**
     * Holder kept as the row's tag so that recycled rows skip findViewById.
     */
    class CacheView{
        ImageView photo;
        TextView solid;
        CheckBox selectAdd;


    }
}
