/*
 * Generic list adapter that keeps one data list. Subclasses supply newView to create a row and
 * bindView to fill it. getView reuses a recycled view when one is given and always rebinds it to
 * the current item.
 */
package com.renrero.msapp.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。updateData 保存传入的 List 本身（不复制），
 * 调用者之后改动这个 List 再 notifyDataSetChanged 即可刷新。
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mData = new ArrayList<T>();

    public ArrayAdapter(Context context) {
        mContext = context;
    }

    /**
     * 生成一行的 View（没有可复用的 View 时调用）
     */
    public abstract View newView(Context context, T data, ViewGroup parent, int type);

    /**
     * 把第 position 条数据绑定到 view 上
     */
    public abstract void bindView(View view, int position, T data);

    /**
     * 替换数据并刷新；null 表示清空
     */
    public void updateData(List<T> data) {
        // Null becomes a fresh empty list, so getCount returns 0 instead of failing.
        if (data == null) {
            mData = new ArrayList<T>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = getItem(position);
        View view = convertView;
        // A new row is created only when no recycled view arrives. bindView runs in both cases, so
        // it must reset everything it sets.
        if (view == null) {
            view = newView(mContext, data, parent, getItemViewType(position));
        }
        bindView(view, position, data);
        return view;
    }
}
