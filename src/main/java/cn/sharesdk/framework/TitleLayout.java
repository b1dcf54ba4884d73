/*
 * Builds a fixed-height title bar in code as one horizontal row: an image back button, a divider,
 * a title that takes the remaining width, a second divider and a right-hand text button. Both
 * constructors run the same init. Callers reach the back button, title and right button through
 * the getters to configure them.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.res.R;

/** 标题栏布局，包含返回按钮、标题和右侧按钮 */
public class TitleLayout extends LinearLayout {
	private ImageView btnBack;
	private TextView tvTitle;
	private TextView btnRight;

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		// 标题栏背景图片
        Drawable bg = R.getDrawable(context, "title_back");
		setBackgroundDrawable(bg);

		// 后退按钮
		btnBack = new ImageView(context);
		btnBack.setBackgroundDrawable(null);

		Bitmap bmpBack = R.getBitmap(getContext(), "back_arr");
		Bitmap bmpScaledBack = R.scaleBitmap(getContext(), bmpBack);
		// If R.scaleBitmap gives back null, the unscaled bitmap is shown instead, so the button
		// still has an image.
		if (bmpScaledBack == null) {
			bmpScaledBack = bmpBack;
		}
		btnBack.setImageBitmap(bmpScaledBack);
		btnBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		int w = R.dipToPx(context, 48);
		LayoutParams params = new LayoutParams(w, LayoutParams.MATCH_PARENT);
		btnBack.setLayoutParams(params);
		addView(btnBack);
		
		// 标题分隔器
		ImageView ivDiv1 = new ImageView(context);
		int divWidth = R.dipToPx(context, 2);
		Drawable bgDiv = R.getDrawable(context, "title_div");
		ivDiv1.setBackgroundDrawable(bgDiv);
		params = new LayoutParams(divWidth, LayoutParams.MATCH_PARENT);
		ivDiv1.setLayoutParams(params);
		addView(ivDiv1);

		// 居中位置的标题
		tvTitle = new TextView(context);
		int padding = R.dipToPx(context, 23);
		tvTitle.setPadding(padding, 0, padding, 0);
		tvTitle.setSingleLine();
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the title take whatever width the fixed-width back button, the dividers
		// and the right button leave, which keeps the right button at the far end.
		params.weight = 1f;
		tvTitle.setLayoutParams(params);
		addView(tvTitle);

		// 右上角的按钮，默认不显示
		final ImageView ivDiv2 = new ImageView(context);
		ivDiv2.setBackgroundDrawable(bgDiv);
		params = new LayoutParams(divWidth, LayoutParams.MATCH_PARENT);
		ivDiv2.setLayoutParams(params);
		addView(ivDiv2);

		// The right button is linked to ivDiv2, so every setVisibility call on it also applies to
		// that divider.
		btnRight = new LinkedVisibilityTextView(this, context, ivDiv2);
		// INVISIBLE rather than GONE keeps the button's space in the row, so the title does not
		// resize when it is shown; through the link above, the second divider is hidden with it.
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setBackgroundDrawable(null);
		int btnWidth = R.dipToPx(context, 50);
		btnRight.setMinWidth(btnWidth);
		btnRight.setTextColor(0xffffffff);
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		btnRight.setGravity(Gravity.CENTER);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnRight.setLayoutParams(params);
		addView(btnRight);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Whatever height the caller asks for is replaced with a fixed one, and the caller's own
		// params object is changed as well.
		params.height = R.dipToPx(getContext(), 44);
		super.setLayoutParams(params);
	}

	public ImageView getBtnBack() {
		return btnBack;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getBtnRight() {
		return btnRight;
	}

}
