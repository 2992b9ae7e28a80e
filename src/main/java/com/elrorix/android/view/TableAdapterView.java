package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

import net.elrorix.android.R;

/**
 * A view similar to GridView that uses a TableLayout and is configurable on the number of rows and columns.
 * Use this over GridView when the number of items shown is statically defined.
 * 
 * Recommended Use Scenarios:
 * - Showing a small number of items in a table.
 * - Statically defined number of rows or columns or even dynamic based on adapter content.
 * - A view which needs a 'loadMore' button added in the last slot.
 */
public class TableAdapterView extends TableLayout implements CommonAdapterView {
    
    /**
     * Static, so one params object is shared by every instance. Rows take a copy of it; cells
     * share cellParams, and changes made to it below are seen by all tables.
     */
    private static TableLayout.LayoutParams rowParams = 
        new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Zero width with weight 1 gives each cell in a row an equal share of the row width.
     */
    private static TableRow.LayoutParams cellParams = 
        new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
    
    private Context context;
    private Adapter adapter;
    private int numRows;
    private int numCols = 1;
    private int betweenRowMargin;
    private TableRow[] rows;
    private int maxItems;
    private int childGravity;
    private View[] viewReuseContainer;
    /** A 'last item' which is just a view; it is only shown or hidden. */
    private View lastItemView;
    /** A 'last item' which accepts the TableRow */
    private CommonAdapterView.LastItem lastItem;
    private boolean lastItemOptional;
    
    public TableAdapterView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }
    
    public TableAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }
    
    /**
     * A maxRows of 0 means the row count is not capped. Without attributes, maxItems stays 0, and
     * initItems builds nothing until setRowCount is called.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableAdapterView);
            try {
                this.numRows = a.getInt(R.styleable.TableAdapterView_maxRows, 0);
            } catch (NumberFormatException e) {
                this.numRows = 0;
            }
            try {
                this.numCols = a.getInt(R.styleable.TableAdapterView_maxCols, 1);
            } catch (NumberFormatException e) {
                this.numCols = 1;
            }
            try {
                this.betweenRowMargin = a.getDimensionPixelSize(R.styleable.TableAdapterView_betweenRowMargin, 0);
            } catch (NumberFormatException e) {
                this.betweenRowMargin = 0;
            }
            try {
                this.childGravity = a.getInt(R.styleable.TableAdapterView_childGravity, Gravity.NO_GRAVITY);
            } catch (NumberFormatException e) {
                this.childGravity = Gravity.NO_GRAVITY;
            }

            a.recycle();
            this.calculateMaxItems();
        }
        
        // HACK: Since this class isn't derived from AdapterView, we need to populate the view manually.
        if (this.isInEditMode()) {
            if (maxItems > 0) {
                String[] strs = new String[maxItems];
                for (int i = 0; i < strs.length; i++) {
                    strs[i] = "Example " + (i + 1);
                }
               
                this.adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strs);
            }
        }
        if (this.isInEditMode()) {
            this.initItems();
        }
    }
    
    /**
     * Rebuilds every row and cell from the adapter. It does nothing when maxItems is below 1 or the
     * adapter is null, and only clears the table when the adapter is empty. Only a set row count caps the items at maxItems;
     * with numRows at 0, every adapter item is shown.
     */
    private void initItems() {
        if (this.maxItems < 1 || adapter == null) {
            return;
        }
        
        int itemCount;
        if (this.numRows > 0) {
            itemCount = Math.min(this.adapter.getCount(), this.maxItems);
        } else {
            itemCount = this.adapter.getCount(); // Use all available items
        }
        
        if (itemCount < 1) {
            this.removeAllViews();
            return; // Nothing to show.
        }
        
        // Sized to itemCount so its indexes match adapter positions; it is replaced whenever the
        // count changes.
        if (viewReuseContainer == null || viewReuseContainer.length != itemCount) {
            // If changed, then just wipe everything.
            viewReuseContainer = new View[itemCount];
        }
        
        // This writes into the shared cellParams, so the gravity also applies to cells of other
        // tables.
        if (childGravity != Gravity.NO_GRAVITY) {
            cellParams.gravity = childGravity;
        }
        
        // Clean up and re-calc.
        this.removeAllViews();
        
        // For example, 7 items in 3 columns give ceil(7 / 3.0) = 3 rows.
        int rowCount = (int) Math.ceil(itemCount / (double)numCols);
        rowCount = Math.max(rowCount, 1);
        this.rows = new TableRow[rowCount];
        // Create all the rows.
        for (int r = 0; r < rowCount; r++) {
            TableRow row = new TableRow(context);
            TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableAdapterView.rowParams);

            // Don't set white space after the last row.
            if (r < rowCount - 1) {
                rowParams.setMargins(0, 0, 0, betweenRowMargin);
            } else {
                rowParams.setMargins(0, 0, 0, 0);
            }
            row.setLayoutParams(rowParams);
            
            this.addView(row);
            rows[r] = row;
        }
        
        int row = 0;
        int col = 0;
        
        View lastViewAdded = null;
        // Fill up the view.
        for (int i = 0; i < itemCount; i++) {
            TableRow currentRow = rows[row];
            View cell = adapter.getView(i, viewReuseContainer[i], currentRow);
            cell.setLayoutParams(cellParams);
            currentRow.addView(cell);
            
            lastViewAdded = cell;
            
            // Go to the next row.
            if (col >= numCols - 1) {
                col = 0;
                row++;
            } else {
                col++;
            }
        }
        
        // This reduces to lastItemOptional && itemCount >= adapter.getCount(). An optional last
        // item is hidden once every adapter item is already on screen.
        if ((this.lastItemOptional && (!this.lastItemOptional || itemCount >= adapter.getCount()))) {
            if (this.lastItemView != null) {
                lastItemView.setVisibility(View.GONE);
            }
        } else if (this.lastItem != null) {
            // Last item exists, so add it at the last stop
            TableRow lastRow = rows[rowCount - 1];
            // Remove the last added view so the last item takes its place
            if (lastViewAdded != null) {
                // The last item replaces the final adapter cell rather than adding a cell, so the
                // row keeps its width.
                lastRow.removeView(lastViewAdded);
            }
            // Add the last item to the last row
            View lastItemView = this.lastItem.getLastItem(lastRow);
            lastRow.addView(lastItemView);
            if (lastViewAdded == null) {
                col++; // Note we went to another column so we don't add filler
            }
        } else if (lastItemView != null) {
            lastItemView.setVisibility(View.VISIBLE);
        }
        
        // Add "filler" Views so it fills up the last row fully.
        if (col > 0 && col < numCols) {
            TableRow lastRow = rows[rowCount - 1];
            for (int i = 0; i < numCols - col; i++) {
                View cell = new View(context);
                cell.setLayoutParams(cellParams);
                lastRow.addView(cell);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastItem(CommonAdapterView.LastItem lastItem, boolean onlyIfMoreItemsAvailable) {
        // The two last-item kinds exclude each other: setting one clears the other. Either takes
        // effect on the next setAdapter or setRowCount.
        this.lastItem = lastItem;
        this.lastItemView = null;
        this.lastItemOptional = onlyIfMoreItemsAvailable;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastItem(View lastItem, boolean onlyIfMoreItemsAvailable) {
        this.lastItem = null;
        this.lastItemView = lastItem;
        this.lastItemOptional = onlyIfMoreItemsAvailable;
    }
    
    public Adapter getAdapter() {
        return this.adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The table is rebuilt at once, so set the last item and the row count before this call.
        this.initItems();
    }
    /**
     * With no row cap, one row's worth is used, e.g. 3 columns give maxItems 3; 2 rows by 3
     * columns give 6.
     */
    private void calculateMaxItems() {
        int rowMultiplier = numRows > 0 ? numRows : 1;
        maxItems = numCols * rowMultiplier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        return this.numRows;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setRowCount(int maxRows) {
        // Negative counts become 0, meaning no row cap. The table is then rebuilt with the new
        // limit.
        this.numRows = Math.max(0, maxRows);
        this.calculateMaxItems();
        this.initItems();
    }
}
