/*
 * Builds an authorization page in code: a TitleLayout header sits above a weighted FrameLayout
 * that stacks a title-shadow strip over a column of a thin progress bar and a WebView. A
 * WebChromeClient stretches the bar across the screen width in proportion to page loading.
 * setHeaderHidden hides the header and its shadow together.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.res.R;

public class RegisterView extends LinearLayout {
	private TitleLayout titleLayout;
	private FrameLayout contentFrame;
	private LinearLayout layShadow;
	private WebView webView;
	
	public RegisterView(Context context) {
		super(context);
		initView(context);
	}

	public RegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		setBackgroundColor(0xFFFFFFFF);
		
		setOrientation(LinearLayout.VERTICAL);
		
		// 屏幕宽度，用于计算进度条长度
		int p = 0;
		// For a context that is not an Activity, the width stays 0, so the progress bar never gets
		// any width.
		if (context instanceof Activity) {
			final WindowManager wmManager = ((Activity) context).getWindowManager();
			if (wmManager != null) {
				DisplayMetrics dm = new DisplayMetrics();
				wmManager.getDefaultDisplay().getMetrics(dm);
				p = dm.widthPixels;
			}
		}
		final int screenWidth = p;
		
		titleLayout = new TitleLayout(context);
		titleLayout.getTvTitle().setText(R.getString(context, "weibo_oauth_regiseter"));
		addView(titleLayout);
		
    	contentFrame = new FrameLayout(context);
		// Zero height with weight 1 makes the frame take all the height left below the title.
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		llp.weight=1;
		contentFrame.setLayoutParams(llp);
    	addView(contentFrame);
		
    	LinearLayout webLayout = new LinearLayout(context);
		webLayout.setOrientation(LinearLayout.VERTICAL);
		webLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    contentFrame.addView(webLayout);
	    
		final TextView progressBar = new TextView(context);
		// A 5-pixel-tall strip, hidden until loading starts.
		llp = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
		progressBar.setLayoutParams(llp);
		progressBar.setBackgroundColor(0xFF3AB6EA);
		webLayout.addView(progressBar);
		progressBar.setVisibility(GONE);
	    
		webView = new WebView(context);
		llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.weight = 1.0f;
		webView.setLayoutParams(llp);
		WebChromeClient wcc = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LayoutParams llp = (LayoutParams)progressBar.getLayoutParams();
				// Example: a 1080-pixel screen at 40% progress gives 1080 * 40 / 100 = 432 pixels.
				llp.width = screenWidth * newProgress / 100;
				progressBar.setLayoutParams(llp);
				// Shown only while loading is between 1 and 99; at 0 or 100 it is hidden.
				if (newProgress > 0 && newProgress < 100) {
					progressBar.setVisibility(VISIBLE);
				} else {
					progressBar.setVisibility(GONE);
				}
			}
		};
		webView.setWebChromeClient(wcc);
		webLayout.addView(webView);
		webView.requestFocus();
		
		layShadow = new LinearLayout(context);
		Drawable shadow = R.getDrawable(context, "title_shadow");
		if (shadow != null) {
			// The cast assumes the resource is a bitmap. Its height is scaled and rounded, so 5
			// pixels at scale 1.5 gives (int)(7.5 + 0.5) = 8.
			BitmapDrawable shadowDrawable = (BitmapDrawable)shadow;
			int bitmapHeight = shadowDrawable.getBitmap().getHeight();
			bitmapHeight = (int)(bitmapHeight * R.getBitmapScale(context) + 0.5f);
			layShadow.setBackgroundDrawable(shadowDrawable);
			layShadow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bitmapHeight));
		} else {
			layShadow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	    // Added after the web column, so the shadow is drawn on top of the page's upper edge.
	    contentFrame.addView(layShadow);
	}
	
    public final View getBackButton() {
    	return titleLayout.getBtnBack();
    }
    
    public final void setHeaderHidden(boolean hidden) {
    	// The title and shadow always share the same visibility; hiding uses GONE, so the content
    	// frame takes the freed height.
    	int visibility = !hidden ? VISIBLE : GONE;
    	titleLayout.setVisibility(visibility);
    	layShadow.setVisibility(visibility);
    }
    
    public final WebView getWebView() {
    	return webView;
    }
    
    public final TitleLayout getTitleLayout() {
    	return titleLayout;
    }

}
