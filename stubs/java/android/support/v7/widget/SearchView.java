// Stand-in for android.support.v7.widget.SearchView (not served): the platform android.widget.SearchView under the support name, so a menu's actionViewClass and the callers' SearchView.OnQueryTextListener resolve to it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

	/** Used by MenuInflater for a menu item's actionViewClass. */
	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
