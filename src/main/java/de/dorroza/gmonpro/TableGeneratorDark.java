/*
 * Builds a TableLayout row by row in the dark colour set. The constructor prepares a full-size
 * table with stretched columns, and addRow appends one row holding a centred bold cell per string.
 * getTable returns the same table each time.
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

public class TableGeneratorDark {

    private final Context mContext;
    /**
     * Shared by every row and cell that is added, so one margin setting, in pixels, covers the
     * whole table.
     */
    private TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
    private TableRow.LayoutParams colParams = new TableRow.LayoutParams();
    private TableLayout mTable;

    public TableGeneratorDark(Context context) {
        mContext = context;
        mTable = new TableLayout(context);

        rowParams.setMargins(5, 0, 5, 5);
        colParams.setMargins(0, 0, 5, 0);

        mTable.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));
        mTable.setStretchAllColumns(true);

        mTable.setBackgroundColor(ContextCompat.getColor(mContext,
                R.color.table_background_black));
    }

    public void addRow(String[] columnValues) {
        TableRow newRow = new TableRow(mContext);
        newRow.setBackgroundColor(ContextCompat.getColor(mContext,
                R.color.table_background_black));
        newRow.setLayoutParams(rowParams);

        // A zero-length array appends an empty row.
        for (int i = 0; i < columnValues.length; i++) {
            TextView newValue = new TextView(mContext);
            newValue.setText(columnValues[i]);
            newValue.setGravity(Gravity.CENTER);
            newValue.setPadding(3, 3, 3, 3);
            newValue.setTextColor(ContextCompat.getColor(mContext,
                    R.color.table_text_black_black));
            newValue.setLayoutParams(colParams);
            newValue.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.row_background_black));
            newValue.setTypeface(null, BOLD);
            // Text size is 14 dip times Tab1Fragment.dpfactor, read each time a row is added; a
            // factor of 2 gives 28 dip.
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
