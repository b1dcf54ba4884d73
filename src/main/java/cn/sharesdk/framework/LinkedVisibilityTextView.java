package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/** A text view whose visibility also applies to a divider view */
final class LinkedVisibilityTextView extends TextView {
	final TitleLayout layout;
	final ImageView divider;

	LinkedVisibilityTextView(TitleLayout layout, Context context, ImageView divider) {
		super(context);
		this.layout = layout;
		this.divider = divider;
	}

	@Override
	public final void setVisibility(int visibility) {
		// The divider follows the button's visibility, so the two always appear or hide together.
		super.setVisibility(visibility);
		divider.setVisibility(visibility);
	}
}
