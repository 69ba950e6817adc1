// Stand-in for the UITableView library, written from the app's calls.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vote table: the same rows as UITableView, the user's own vote shown as checked.
 */
public class UITable2View extends UITableView {

    public UITable2View(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }
}
