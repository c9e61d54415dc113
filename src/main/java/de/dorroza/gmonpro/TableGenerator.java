/*
 * Builds a TableLayout row by row in the light colour set. The constructor creates a full-size
 * table with stretched columns, and each addRow call appends one row with a centred bold cell per
 * string. getTable returns that same table for the caller to attach.
 */
package de.dorroza.gmonpro;

import static android.graphics.Typeface.BOLD;
import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TableGenerator {

    private final Context mContext;
    /**
     * These two objects are shared by every row and cell, so their margins, given in pixels, apply
     * to all of them.
     */
    private TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
    private TableRow.LayoutParams colParams = new TableRow.LayoutParams();
    private TableLayout mTable;

    public TableGenerator(Context context) {
        mContext = context;
        mTable = new TableLayout(context);

        rowParams.setMargins(5, 0, 5, 5);
        colParams.setMargins(0, 0, 5, 0);

        mTable.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));
        mTable.setStretchAllColumns(true);

        mTable.setBackgroundColor(ContextCompat.getColor(mContext,
                R.color.table_background));
    }

    public void addRow(String[] columnValues) {
        TableRow newRow = new TableRow(mContext);
        newRow.setBackgroundColor(ContextCompat.getColor(mContext,
                R.color.table_background));
        newRow.setLayoutParams(rowParams);

        // An empty array still adds a row, just one with no cells.
        for (int i = 0; i < columnValues.length; i++) {
            TextView newValue = new TextView(mContext);
            newValue.setText(columnValues[i]);
            newValue.setGravity(Gravity.CENTER);
            newValue.setPadding(3, 3, 3, 3);
            newValue.setTextColor(ContextCompat.getColor(mContext,
                    R.color.table_text_black));
            newValue.setLayoutParams(colParams);
            newValue.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.row_background));
            newValue.setTypeface(null, BOLD);
            // The size is 14 dip scaled by Tab1Fragment.dpfactor, which is read on every call;
            // with a factor of 1.5, each cell gets 21 dip.
            newValue.setTextSize(COMPLEX_UNIT_DIP,
                    (Tab1Fragment.dpfactor * 14));
            newRow.addView(newValue);
        }
        mTable.addView(newRow);
    }

    public TableLayout getTable() {
        return mTable;
    }
}
