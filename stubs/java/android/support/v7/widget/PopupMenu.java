// Stand-in for android.support.v7.widget.PopupMenu (not served): the platform android.widget.PopupMenu under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

	/** The support listener type; setOnMenuItemClickListener takes it as the platform listener it extends. */
	public interface OnMenuItemClickListener extends android.widget.PopupMenu.OnMenuItemClickListener {
	}

	public PopupMenu(Context context, View anchor) {
		super(context, anchor);
	}
}
