package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;

/**
 * A strip of image items (photos, video clips) shown in a CommonAdapterView, with a "more" entry
 * that opens the full list. Its layout (getLayoutResId) holds the CommonAdapterView with id
 * adapter_view_table and, optionally, a fixed more button with id adapter_view_more. Subclasses
 * build the adapter and the more entry in onPopulate.
 */
public abstract class CommonPhotoAdapterView<T> extends LinearLayout {

    protected LayoutInflater mLayoutInflater;
    protected CommonAdapterView mPhotoTable;
    /** The layout's fixed more button, or null when the subclass adds a last item instead. */
    protected TextView mMoreButton;
    protected List<T> mData = new ArrayList<T>();
    /** The total number of items, which may be more than mData holds; 0 when unknown. */
    protected int mCount;
    protected View.OnClickListener mClickListener;
    protected View.OnClickListener mAllClickListener;

    public CommonPhotoAdapterView(Context context) {
        super(context);
        init(context);
    }

    public CommonPhotoAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonPhotoAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommonPhotoAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(getLayoutResId(), this, true);
        mPhotoTable = (CommonAdapterView) findViewById(R.id.adapter_view_table);
        mMoreButton = (TextView) findViewById(R.id.adapter_view_more);
    }

    protected int getLayoutResId() {
        return R.layout.view_photo;
    }

    /**
     * @param count total number of items, shown or not
     * @param clickListener gets the tapped item's view, tagged with the item
     * @param allClickListener opens the full list
     */
    public void setData(List<T> data, int count, View.OnClickListener clickListener,
            View.OnClickListener allClickListener) {
        mData = data != null ? data : new ArrayList<T>();
        mCount = count;
        mClickListener = clickListener;
        mAllClickListener = allClickListener;
        onPopulate();
    }

    /**
     * Sets the table's adapter and last item from mData.
     */
    protected abstract void onPopulate();
}
