/*
 * Shows one full-screen web page over the activity's content frame, with a close button at its
 * top-right edge, and lets native code drive it through a single shared instance. open() builds
 * both views, but only when the activity is known and nothing is showing yet. The navigation and
 * zoom methods do nothing until then. close() takes both views out, destroys the web view and
 * clears the fields, so the next open() or loadUrl() builds a fresh pair. Pressing the back key
 * inside the page also goes through close().
 */
package com.caldalin.gameapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class WebViewManager {
	/**
	 * Created on the first getInstance() call and then returned to every caller for the rest of
	 * the process.
	 */
	private static WebViewManager instance = null;

	public static WebViewManager getInstance() {
		if (null == instance) {
			instance = new WebViewManager();
		}
		return instance;
	}

	/**
	 * Set together in open() and cleared together in close(); a non-null mWebView is what every
	 * other method takes to mean the page is showing.
	 */
	private Cocos2dxWebView mWebView = null;
	private ImageButton mCloseButton = null;

	public void open() {
		// A second open() while a page is showing changes nothing, so there is at most one web
		// view and one close button at a time.
		if (null != AppActivityDelegate.sAppActivity && null == mWebView) {
			mWebView = new Cocos2dxWebView(AppActivityDelegate.sAppActivity, 1);
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			FrameLayout layout = AppActivityDelegate.sAppActivity
					.findViewById(android.R.id.content);
			// addView appends, so the page is drawn on top of whatever the content frame already
			// holds.
			layout.addView(mWebView, lParams);

			// 添加一个关闭网页的按钮
			mCloseButton = new ImageButton(AppActivityDelegate.sAppActivity);
			mCloseButton.setImageResource(R.drawable.close);
			// Scaling shrinks only how the button is drawn; its layout size stays the full size of
			// the image.
			mCloseButton.setScaleX(0.75f);
			mCloseButton.setScaleY(0.75f);
			mCloseButton.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// With no vertical gravity given, the frame puts the button at the top of its right
			// edge. Adding it after the web view keeps it drawn above the page.
			btnParams.gravity = Gravity.RIGHT;
			layout.addView(mCloseButton, btnParams);

			mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		}

	}

	public void stop() {
		if (null != mWebView) {
			mWebView.stopLoading();
		}
	}

	public void reload() {
		if (null != mWebView) {
			mWebView.reload();
		}
	}

	public void goBack() {
		if (null != mWebView) {
			mWebView.goBack();
		}
	}

	public void goForward() {
		if (null != mWebView) {
			mWebView.goForward();
		}
	}

	public void close() {
		if (null != mWebView) { // 只在WebView存在的情况下去删除并清空WebView
			FrameLayout layout = AppActivityDelegate.sAppActivity
					.findViewById(android.R.id.content);
			// Both views are removed from the frame before destroy(), and the fields are nulled
			// afterwards so that later calls are no-ops.
			layout.removeView(mWebView);
			layout.removeView(mCloseButton);
			mWebView.destroy();
			mWebView = null;
			mCloseButton = null;
		}
	}

	public void loadUrl(final String url, boolean cleanCachedData) {
		// Needs AppActivityDelegate.sAppActivity to be set. Without it, open() leaves mWebView
		// null.
		if (null == mWebView) {
			open();
		}
		// The cache mode stays on the view for every later load until another loadUrl() sets it
		// again.
		mWebView.getSettings().setCacheMode(cleanCachedData ? WebSettings.LOAD_NO_CACHE
				: WebSettings.LOAD_DEFAULT);
		mWebView.loadUrl(url);
	}

	public void setScalesPageToFit(final boolean scalesPageToFit) {
		if (null != mWebView) {
			mWebView.setScalesPageToFit(scalesPageToFit);
		}
	}

	/**
	 * An inner, non-static class, so each instance is tied to the manager that creates it.
	 */
	public class Cocos2dxWebView extends WebView {
		private String mJSScheme;
		private int mViewTag;

		public Cocos2dxWebView(Context context) {
			this(context, -1);
		}

		public Cocos2dxWebView(Context context, int viewTag) {
			super(context);

			this.mViewTag = viewTag;
			this.mJSScheme = "";
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);

			// Zoom starts off; setScalesPageToFit() is the only shown way to turn it on.
			this.getSettings().setSupportZoom(false);
			this.getSettings().setDomStorageEnabled(true); // 开启DOM
			this.getSettings().setJavaScriptEnabled(true);
			this.setWebViewClient(new Cocos2dxWebViewClient());
			this.setWebChromeClient(new WebChromeClient());
		}

		public void setJavascriptInterfaceScheme(String scheme) {
			// A null scheme is stored as an empty string, so the field is never null.
			this.mJSScheme = (null != scheme ? scheme : "");
		}

		public void setScalesPageToFit(final boolean scalesPageToFit) {
			this.getSettings().setSupportZoom(scalesPageToFit);
		}

		/**
		 * The margins place the view from the top-left corner, and the last two arguments become
		 * its exact width and height in pixels.
		 */
		public void setWebViewRect(int left, int top, int maxWidth,
				int maxHeight) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;
			layoutParams.width = maxWidth;
			layoutParams.height = maxHeight;
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			this.setLayoutParams(layoutParams);
		}

		// Inherit the method from WebView
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = false;
			// Back is consumed and closes the whole page instead of stepping back through its
			// history. Every other key goes to the normal web view handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				WebViewManager.getInstance().close();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			return ret;
		}

		/**
		 * Each override only calls super. Installing a client still makes links open inside this
		 * view instead of being handed to another app.
		 */
		class Cocos2dxWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
				return super.shouldOverrideUrlLoading(view, urlString);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}
}
