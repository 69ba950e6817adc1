// Stand-in for the UITableView library, written from the app's calls.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vertical list of rows, each with an optional icon, a title and a smaller subtitle. Rows are
 * added by addBasicItem and shown by commit(); a tapped clickable row reports its 0-based index.
 */
public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    /** Background of a checked row. */
    private static final int COLOR_CHECKED = 0x4033B5E5;

    private final ArrayList<View> mRows = new ArrayList<View>();
    private ClickListener mClickListener;

    public UITableView(Context pContext) {
        this(pContext, null);
    }

    public UITableView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setOrientation(VERTICAL);
    }

    public void setClickListener(ClickListener pListener) {
        mClickListener = pListener;
    }

    /** A clickable row with a chevron. */
    public void addBasicItem(int pDrawable, String pTitle, String pSubtitle) {
        addBasicItem(pDrawable, pTitle, pSubtitle, true, true, false);
    }

    /** A row without an icon. */
    public void addBasicItem(String pTitle, String pSubtitle, boolean pClickable, boolean pChevron,
            boolean pChecked) {
        addBasicItem(-1, pTitle, pSubtitle, pClickable, pChevron, pChecked);
    }

    /**
     * Builds the row; it shows after the next commit(). pDrawable -1 means no icon.
     */
    public void addBasicItem(int pDrawable, String pTitle, String pSubtitle, boolean pClickable,
            boolean pChevron, boolean pChecked) {
        Context context = getContext();
        int padding = dp(8);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        if (pChecked) row.setBackgroundColor(COLOR_CHECKED);

        if (pDrawable != -1) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(pDrawable);
            LayoutParams iconParams = new LayoutParams(dp(32), dp(32));
            iconParams.rightMargin = padding;
            row.addView(icon, iconParams);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(pTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        TextView subtitle = new TextView(context);
        subtitle.setText(pSubtitle);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(subtitle);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (pChevron) {
            TextView chevron = new TextView(context);
            chevron.setText("\u203A");
            chevron.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            row.addView(chevron);
        }

        if (pClickable) {
            final int index = mRows.size();
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View pView) {
                    if (mClickListener != null) mClickListener.onClick(index);
                }
            });
        }
        mRows.add(row);
    }

    /** Removes all rows, shown or not. */
    public void clear() {
        mRows.clear();
        removeAllViews();
    }

    /** Shows the rows added since the last commit(). */
    public void commit() {
        for (View row : mRows) {
            if (row.getParent() == null) addView(row);
        }
    }

    private int dp(int pValue) {
        return Math.round(pValue * getResources().getDisplayMetrics().density);
    }
}
