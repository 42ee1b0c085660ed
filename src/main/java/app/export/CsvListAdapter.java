package app.export;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the rows of an exported report CSV as a list, one column per field: the display type
 * gives the column count (2 to 7; 10 is the 4-column profit and loss, any other type 9 columns). The first
 * row is the CSV's header line and is shown in bold.
 */
public class CsvListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CsvRow> rows;
    private final int columns;

    public CsvListAdapter(Context context, ArrayList<CsvRow> rows, int displayType) {
        this.context = context;
        this.rows = rows;
        // Type 10 gets 4 columns, types 2 to 7 get their own number, and anything else (0, 1, 8,
        // 9, 11 and so on) gets 9. The count never exceeds 9, which is how many str fields a row
        // has.
        this.columns = displayType == 10 ? 4 : displayType >= 2 && displayType <= 7 ? displayType : 9;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled line was built by newLine with this adapter's column count, which never
        // changes, so it already holds exactly that many cells.
        LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : newLine();
        CsvRow row = rows.get(position);
        String[] texts = {row.getStr1(), row.getStr2(), row.getStr3(), row.getStr4(), row.getStr5(),
                row.getStr6(), row.getStr7(), row.getStr8(), row.getStr9()};
        for (int i = 0; i < columns; i++) {
            TextView cell = (TextView) line.getChildAt(i);
            // A field that was never read back shows as an empty cell.
            cell.setText(texts[i] == null ? "" : texts[i]);
            // The typeface is set on every bind because a recycled line that last showed the
            // header row would otherwise stay bold.
            cell.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        }
        return line;
    }

    private LinearLayout newLine() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < columns; i++) {
            TextView cell = new TextView(context);
            // The first cell is the row name and sits on the left. The number cells line up on the
            // right.
            cell.setGravity(i == 0 ? Gravity.START : Gravity.END);
            // Width 0 with weight 1 gives every column the same share of the line.
            line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return line;
    }
}
