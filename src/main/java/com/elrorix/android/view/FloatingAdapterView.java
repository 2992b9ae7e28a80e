/*
 * Lays adapter views out in a fixed number of side-by-side vertical columns, filling them
 * round-robin, with an option to give the first item a column of its own. Column count, row limit
 * and that option come from XML attributes. calculateMaxItems turns them into an item cap,
 * initLayout builds one equally weighted column per numColumns, and initItems refills the columns
 * whenever the adapter or row count changes. After the items, an optional trailing item is
 * appended or a supplied view is shown or hidden. Views are recycled per position through
 * viewReuseContainer.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import net.elrorix.android.R;

public class FloatingAdapterView extends LinearLayout implements CommonAdapterView {
    private Context context;
    private Adapter adapter;
    private CommonAdapterView.LastItem lastItem;
    private View lastItemView;
    private boolean lastItemOptional;
    /**
     * Holds one view per adapter position, passed back to getView as its convertView. initLayout
     * resets it.
     */
    private View[] viewReuseContainer;
    private int numColumns;
    private int numRows;
    /**
     * When true, item 0 sits alone in column 0 and the other items share the remaining columns.
     */
    private boolean firstStandsOut;
    /**
     * The item cap applies only when numRows > 0; with numRows 0, every adapter item is shown.
     */
    private int maxItems;
    private LinearLayout[] innerLayouts;
    
    public FloatingAdapterView(Context context) {
        super(context);
        this.init(context, null);
    }
    
    public FloatingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }
    
    public FloatingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }
    
    /**
     * Styleable indexes 0, 1 and 2 are read as rows, columns and the first-item flag. Without
     * attrs, numColumns stays 0, so no columns are built and initItems never adds anything.
     */
    private void init(final Context context, final AttributeSet attrs) {
        this.context = context;
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FloatingAdapterView);
            try {
                firstStandsOut = styledAttrs.getBoolean(2, false);
            } catch (NumberFormatException e) {
                firstStandsOut = false;
            }
            try {
                numColumns = styledAttrs.getInt(1, 1);
            } catch (NumberFormatException e) {
                numColumns = 1;
            }
            try {
                numRows = styledAttrs.getInt(0, 0);
            } catch (NumberFormatException e) {
                numRows = 0;
            }
            styledAttrs.recycle();
            calculateMaxItems();
        }
        // In the layout editor, fills the adapter with maxItems sample strings so the preview
        // shows the grid.
        if (this.isInEditMode() && this.maxItems > 0) {
            String[] strings = new String[this.maxItems];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = "Example " + (i + 1);
            }
            this.adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strings);
        }
        this.initLayout();
        if (this.isInEditMode()) {
            this.initItems();
        }
    }
    
    private void initLayout() {
        // The array is sized numColumns, and with 0 the loop below adds no columns.
        this.innerLayouts = new LinearLayout[this.numColumns];
        this.viewReuseContainer = null;
        this.removeAllViews();
        if (this.numColumns > 0) {
            LinearLayout newLayout;
            for (int i = 0; i < this.numColumns; i++) {
                newLayout = new LinearLayout(this.context);
                this.configureVerticalLayout(newLayout);
                this.addView(newLayout);
                this.innerLayouts[i] = newLayout;
            }
        }
    }
    
    private void configureVerticalLayout(LinearLayout layout) {
    	layout.setOrientation(VERTICAL);
        // Width 0 with weight 1 splits the parent's width equally among the columns.
        android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1);
        layout.setLayoutParams(layoutParams);
    }
    
    public void initItems() {
        if (this.numColumns >= 1 && this.adapter != null) {
            final int adapterItems;
            if (this.numRows > 0) {
                // Example: 3 columns, 2 rows and no first-item flag give maxItems 6, so an adapter
                // of 10 items shows 6.
                adapterItems = Math.min(this.adapter.getCount(), this.maxItems);
            } else {
                adapterItems = this.adapter.getCount();
            }
            if (adapterItems >= 1) {
                // The reuse array is kept only when the item count is unchanged; otherwise it
                // starts empty and old views are not recycled.
                if (this.viewReuseContainer == null
                        || this.viewReuseContainer.length != adapterItems) {
                    this.viewReuseContainer = new View[adapterItems];
                }
                // Emptying every column first keeps repeated calls from adding the same views
                // twice.
                for (int i = 0; i < this.numColumns; i++) {
                    this.innerLayouts[i].removeAllViews();
                }
                for (int i = 0; i < adapterItems; i++) {
                    final int binNumber;
                    if (firstStandsOut) {
                        if (i == 0) {
                            binNumber = 0;
                        } else {
                            // Example with 3 columns: i = 0, 1, 2, 3, 4 map to columns 0, 1, 2, 1,
                            // 2. The divisor is numColumns - 1, so this mode needs at least 2
                            // columns.
                            binNumber = ((i - 1) % (this.numColumns - 1)) + 1;
                        }
                    } else {
                        // Example with 3 columns: items 0 to 4 go to columns 0, 1, 2, 0, 1.
                        binNumber = i % this.numColumns;
                    }
                    final LinearLayout currentLayout =  this.innerLayouts[binNumber];
                    final View view = this.adapter.getView(i, this.viewReuseContainer[i], currentLayout);
                    currentLayout.addView(view);
                    this.viewReuseContainer[i] = view;
                }
                // The trailing item shows when it is not optional, or when it is optional and the
                // cap cut items off. Example: maxItems 6 with 10 adapter items shows it, and 4
                // items hide it.
                if (!lastItemOptional || (lastItemOptional && adapterItems < this.adapter.getCount())) {
                    if (lastItem != null) {
                        // A generated trailing item always goes into the rightmost column. A
                        // supplied view is never added here, only made visible or gone, so the
                        // caller must place it in the hierarchy.
                        final LinearLayout lastColumn = this.innerLayouts[numColumns - 1];
                        View view = lastItem.getLastItem(lastColumn);
                        lastColumn.addView(view);
                    } else if (lastItemView != null) {
                        lastItemView.setVisibility(View.VISIBLE);
                    }
                } else if (lastItemView != null) {
                    lastItemView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * The two setLastItem overloads replace each other. Neither one lays out again, so they must
     * be called before setAdapter or setRowCount for the change to take effect.
     */
    @Override
    public void setLastItem(LastItem lastItem, boolean showOnlyIfRowIsNotFull) {
        this.lastItem = lastItem;
        this.lastItemView = null;
        this.lastItemOptional = showOnlyIfRowIsNotFull;
    }
    
    @Override
    public void setLastItem(View lastItem, boolean showOnlyIfRowIsNotFull) {
        this.lastItem = null;
        this.lastItemView = lastItem;
        this.lastItemOptional = showOnlyIfRowIsNotFull;
    }
    
    public Adapter getAdapter() {
    	return this.adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        this.initItems();
    }
    
    /**
     * Example: 3 columns, 2 rows, first item apart gives (2 * 2) + 1 = 5. numRows 0 counts as one
     * row here.
     */
    private void calculateMaxItems() {
        int numItemColumns = this.numColumns - (this.firstStandsOut ? 1 : 0);
        int numItemRows = this.numRows > 0 ? this.numRows : 1;
        this.maxItems = (numItemColumns * numItemRows) + (this.firstStandsOut ? 1 : 0);
    }
    
    @Override
    public int getRowCount() {
        return this.numRows;
    }
    
    @Override
    public void setRowCount(final int rows) {
        // A negative count is clamped to 0, which removes the cap in initItems.
        this.numRows = Math.max(0, rows);
        this.calculateMaxItems();
        this.initItems();
    }
    
    public boolean getIsCallout() {
    	return this.firstStandsOut;
    }
}
