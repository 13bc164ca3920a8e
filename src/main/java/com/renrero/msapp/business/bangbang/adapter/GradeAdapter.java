/*
 * Shows strings in a grid and colors the item at the stored selected position blue and the rest
 * deep gray. setSelectedPos only stores the index, so callers must call notifyDataSetChanged
 * afterwards to recolor the rows.
 */
package com.renrero.msapp.business.bangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.msapp.R;
import com.renrero.msapp.base.adapter.ArrayAdapter;

public class GradeAdapter extends ArrayAdapter<String> {

    private Context mContext;
    /**
     * Starts at 0, so the first item is highlighted until another is chosen. The value is not
     * range-checked.
     */
    private int mSelectedPos = 0;

    public GradeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View newView(Context context, String data, ViewGroup parent, int type) {
        return LayoutInflater.from(context).inflate(R.layout.item_grade, null);
    }

    @Override
    public void bindView(View view, int position, String data) {
        TextView text = (TextView)view.findViewById(R.id.item_grade_name);
        text.setText(data);
        if (mSelectedPos == position) {
            text.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
        } else {
            text.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
        }
    }

    public void setSelectedPos(int position) {
        mSelectedPos = position;
    }
    
    public int getSelectedPos() {
        return mSelectedPos;
    }
}
