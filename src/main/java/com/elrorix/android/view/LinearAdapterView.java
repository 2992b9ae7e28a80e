/*
 * Lays out one child view per adapter item in a LinearLayout, optionally capping the number of
 * rows, separating items with thin divider views and appending an extra last row. That row comes
 * either from a LastItem factory or from a View the caller supplies. The constructors read the row
 * cap, orientation and divider mode from XML. setAdapter and setRowCount then rebuild the children
 * through initItems. setLastItem only stores its choice, which takes effect at the next rebuild.
 * In the layout editor, placeholder strings fill the view.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import net.elrorix.android.R;

/**
 * A LinearLayout which populates its children using an {@link Adapter}
 * with optional row capping and an option to append an extra row as the last item.
 * 
 * @see CommonAdapterView
 */
public class LinearAdapterView extends LinearLayout implements CommonAdapterView {
    
    private Adapter adapter;
    private int numRows;
    /**
     * One convertView slot per shown row, passed to adapter.getView; it is reallocated whenever
     * the number of shown rows changes.
     */
    private View[] viewReuseContainer;
    private CommonAdapterView.LastItem lastItem;
    private boolean lastItemOptional;
    private View lastItemView;
    private boolean addDivider;
    private boolean isDividerFull;
    private int dividerColor;
    /**
     * dividerLp gets a left inset unless the divider mode is full, while dividerLastLp never does,
     * so the divider before the extra last row always spans the full width.
     */
    private LayoutParams dividerLp, dividerLastLp;
    
    public LinearAdapterView(Context context) {
        super(context);
        init(null);
    }
    
    public LinearAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public LinearAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    public LinearAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        dividerColor = res.getColor(2131624042);
        dividerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(2131493052));
        dividerLastLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(2131493052));
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LinearAdapterView);
            try {
                // Attribute 1 is the row cap, where 0 means uncapped.
                numRows = a.getInt(1, 0);
            } catch (NumberFormatException e) {
                numRows = 0;
            }
            try {
                setOrientation(a.getInt(0, VERTICAL));
            } catch (NumberFormatException e) {
            }
            // Divider mode from attribute 2: 0 means no dividers, any positive value adds them,
            // and 2 also makes them full width instead of inset.
            int t = a.getInt(2, 0);
            addDivider = t > 0;
            isDividerFull = t == 2;
            a.recycle();
        }
        if (!isDividerFull) {
            dividerLp.setMargins(res.getDimensionPixelSize(2131492883), 0, 0, 0);
        }
        // The layout editor has no adapter, so "Example n" strings are shown, numRows of them or 3
        // when uncapped.
        if (isInEditMode()) {
            int count = numRows > 0 ? numRows : 3;
            String[] exampleData = new String[count];
            for (int i = 0; i < exampleData.length; i++) {
                exampleData[i] = "Example " + (i + 1);
            }
            adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, exampleData);
        }
        if (isInEditMode()) {
            initItems();
        }
    }
    
    public void initItems() {
        if (null != adapter) {
            int size;
            // The extra row counts toward the cap: with numRows 5, a LastItem set and 8 adapter
            // items, 4 items are shown, followed by the last item.
            if (numRows > 0) {
                int adjustedNumRows = numRows;
                adjustedNumRows -= null != lastItem ? 1 : 0;
                adjustedNumRows -= null != lastItemView ? 1 : 0;
                size = Math.min(adapter.getCount(), adjustedNumRows);
            } else {
                size = adapter.getCount();
            }
            // With zero rows to show, removeAllViews is never reached, so any existing children
            // stay in place.
            if (size >= 1) {
                if (null == viewReuseContainer || viewReuseContainer.length != size) {
                    viewReuseContainer = new View[size];
                }
                this.removeAllViews();
                for (int i = 0; i < size; i++) {
                    View item = adapter.getView(i, viewReuseContainer[i], this);
                    addView(item);
                    // Dividers go only between adapter rows, never after the final one.
                    if (addDivider && i < size - 1) {
                        addDivider(false);
                    }
                }
                if (null != lastItem || null != lastItemView) {
                    boolean showLastItem = true;
                    // With onlyIfTooBig set, the extra row appears only when the cap hid some
                    // items; for example, 3 items under a cap of 5 show no last item.
                    if (lastItemOptional) {
                        if (size >= adapter.getCount()) {
                            showLastItem = false;
                        }
                    }
                    if (showLastItem) {
                        // This divider needs at least two shown rows; with a single row, the last
                        // item follows it directly.
                        if (addDivider && size > 1) {
                            addDivider(true);
                        }
                        if (null != lastItem) {
                            View item = lastItem.getLastItem(this);
                            addView(item);
                        } else if (null != lastItemView) {
                            // A supplied View is only made visible or gone here and is never added
                            // by this class, so it must already be in the view hierarchy to
                            // appear.
                            lastItemView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != lastItemView) {
                            lastItemView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
    
    private void addDivider(boolean isLast) {
        View divider = new View(getContext());
        divider.setBackgroundColor(dividerColor);
        addView(divider, isLast ? dividerLastLp : dividerLp);
    }
    
    /**
     * Clears any View-based last item; the new setting applies at the next initItems call.
     */
    public void setLastItem(LastItem item, boolean onlyIfTooBig) {
        this.lastItem = item;
        this.lastItemView = null;
        this.lastItemOptional = onlyIfTooBig;
    }
    
    public void setLastItem(View item, boolean onlyIfTooBig) {
        this.lastItem = null;
        this.lastItemView = item;
        this.lastItemOptional = onlyIfTooBig;
    }
    
    public Adapter getAdapter() {
        return adapter;
    }
    
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        initItems();
    }
    
    public int getRowCount() {
        return numRows;
    }
    
    public void setRowCount(int size) {
        // Negative sizes are clamped to 0, which removes the cap.
        numRows = Math.max(0, size);
        initItems();
    }
}
