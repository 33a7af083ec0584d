/*
 * Vertical layout holding an optional title bar and a ProgressWebView with a centered loading
 * overlay, used by the manager as the dialog content. The constructors build the views; loadWall
 * then builds the wall URL from the manager's keys, the mode, the type and PointsApi base params,
 * rewinds the web history and loads it. loadedUrl and pendingUrl hold what loadWall built and what
 * refresh should show, and refresh reloads only when they differ. The web view's client, download
 * listener and chrome client all receive this view, and the manager installs its dismiss listener
 * here.
 */
package com.ixvator.sdk.offers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

public class SsjjOffersView extends LinearLayout {
	private static final String logTag = SsjjOffersView.class.getSimpleName();

	Context context = null;
	ProgressWebView webView = null;
	LinearLayout loadingLayout = null;
	private LinearLayout titleBar = null;
	TextView loadingText = null;
	Button backButton = null;
	Button closeButton = null;
	private TextView titleText = null;

	/**
	 * URL last built by loadWall, compared with pendingUrl in refresh.
	 */
	String loadedUrl = "";
	/**
	 * URL refresh should show; loadWall sets it equal to loadedUrl, so a refresh right after
	 * loadWall does nothing.
	 */
	String pendingUrl = "";

	/**
	 * One listener shared by the back and close buttons.
	 */
	private OnClickListener clickListener = new NavClickListener(this);

	DialogInterface.OnDismissListener dismissListener = null;

	public SsjjOffersView(Context context) {
		super(context);
		init();
	}

	public SsjjOffersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * removeAllViews keeps a repeated init from stacking children, and ResourceUtils is set up
	 * before initViews calls scaleDp.
	 */
	private void init() {
		context = getContext();
		ResourceUtils.init(context);

		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);

		initViews();
	}

	protected void loadWall(boolean wallMode, int type) {

		// Both the title bar and the progress bar follow wallMode, so dialog mode shows neither.
		titleBar.setVisibility(wallMode ? View.VISIBLE : View.GONE);
		webView.setProgressEnabled(wallMode);

		String url = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
		StringBuffer sb = new StringBuffer();
		sb.append(HttpUtils.resolveUrl(url));
		sb.append("?");
		sb.append("idKey=");
		sb.append(SsjjOffersManager.getIdKey());
		sb.append("&");
		sb.append("appKey=");
		sb.append(SsjjOffersManager.getAppKey());
		sb.append("&");
		sb.append("title=");
		// title is 0 when the native title bar is shown and 1 otherwise, the inverse of wallMode.
		sb.append(wallMode ? "0" : "1");
		sb.append("&");
		sb.append("type=");
		sb.append(type);
		sb.append("&");
		sb.append("p=");
		sb.append("");

		sb.append("&");
		// PointsApi base params go after the fixed parameters, at the end of the query string.
		sb.append(HttpUtils.buildQuery(PointsApi.getBaseParams()));
		String p = sb.toString();
		Logger.debug(p);
		loadedUrl = p;
		pendingUrl = "" + loadedUrl;
		// History is cleared and then stepped back at most 100 times so the new wall starts on an
		// empty back stack; the cap ends the loop if canGoBack never turns false.
		clearWebView();

		for (int i = 0; i < 100; i++) {
			if (webView.canGoBack())
				webView.goBack();
			else
				break;
		}

		webView.loadUrl(p);

	}

	protected void refresh() {
		// The match ignores case, so a URL differing only in letter case counts as already loaded.
		if (pendingUrl.equalsIgnoreCase(loadedUrl)) {
			return;
		}
		clearWebView();
		for (int i = 0; i < 100; i++) {
			if (webView.canGoBack())
				webView.goBack();
			else
				break;
		}
		// The back button shows only if back history remains after the rewind.
		if (webView.canGoBack())
			backButton.setVisibility(View.VISIBLE);
		else
			backButton.setVisibility(View.INVISIBLE);
		webView.loadUrl(pendingUrl);
		webView.clearHistory();
	}

	private void initViews() {
		// The cast holds because createWebView builds a ProgressWebView.
		webView = (ProgressWebView) createWebView(context);

		FrameLayout flContent = new FrameLayout(context);
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		flContent.setLayoutParams(lp0);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		webView.setBackgroundColor(0xDFFFFFFF);

		// The loading overlay is added after the web view in the FrameLayout, so it draws on top
		// of it, centered.
		loadingLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER;
		loadingLayout.setLayoutParams(lp2);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(context);
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp3.width = ResourceUtils.scaleDp(70);
		lp3.height = ResourceUtils.scaleDp(70);
		lp3.gravity = Gravity.CENTER;
		pb.setLayoutParams(lp3);
		pb.setIndeterminate(false);
		loadingLayout.addView(pb);

		TextView tvLoading = new TextView(context);
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp4.gravity = Gravity.CENTER;
		lp4.topMargin = ResourceUtils.scaleDp(65);
		tvLoading.setLayoutParams(lp4);
		tvLoading.setTextColor(0xCFEEEEEE);
		tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.scaleDp(50));
		tvLoading.getPaint().setFakeBoldText(true);
		tvLoading.getPaint().setShadowLayer(ResourceUtils.scaleDp(3), ResourceUtils.scaleDp(3), ResourceUtils.scaleDp(3), 0x7FCCCCCC);
		loadingText = tvLoading;
		loadingLayout.addView(tvLoading);

		flContent.addView(webView);
		flContent.addView(loadingLayout);

		// The title bar is added above the content; loadWall hides it outside wall mode.
		initTitleBar();
		addView(titleBar);
		addView(flContent);

	}

	/**
	 * Back, title and close sit in one row; the title's weight of 1 fills the space between the
	 * two 40dp buttons, and tapping it triggers ReloadClickListener.
	 */
	private void initTitleBar() {
		Context context = this.context;
		LinearLayout titleBar = new LinearLayout(context);
		LayoutParams titleBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleBarLayoutParams.height = ResourceUtils.scaleDp(50);
		titleBar.setLayoutParams(titleBarLayoutParams);
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF23B9EA, 0xFF08A1D3 });
		titleBar.setBackgroundDrawable(ResourceUtils.loadStateDrawable(context, "ssjj_btn_title_bg.png"));
		titleBar.setGravity(Gravity.CENTER);
		this.titleBar = titleBar;

		TextView tvTitle = new TextView(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.weight = 1;
		tvTitle.setLayoutParams(lp1);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.scaleDp(16));
		tvTitle.setTextColor(0xFFF4F4F4);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setText("游戏推荐");
		tvTitle.setLines(1);
		tvTitle.setMaxLines(1);
		tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvTitle.setOnClickListener(new ReloadClickListener(this));
		this.titleText = tvTitle;

		Button btnBack = new Button(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.width = ResourceUtils.scaleDp(40);
		lp2.height = ResourceUtils.scaleDp(40);
		lp2.leftMargin = ResourceUtils.scaleDp(2);
		lp2.rightMargin = ResourceUtils.scaleDp(2);
		btnBack.setLayoutParams(lp2);
		btnBack.setGravity(Gravity.CENTER);
		btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.scaleDp(12));
		btnBack.setTextColor(0xFF08A1D3);
		btnBack.setPadding(0, 0, 0, 0);
		btnBack.setText("");
		btnBack.setOnClickListener(clickListener);

		btnBack.setBackgroundDrawable(ResourceUtils.loadStateDrawable(context, "ssjj_btn_title_back.png"));

		this.backButton = btnBack;
		// Invisible rather than gone, so the back button still takes its slot and the title stays
		// centered between equal-width buttons.
		this.backButton.setVisibility(View.INVISIBLE);

		Button btnClose = new Button(context);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.width = ResourceUtils.scaleDp(40);
		lp3.height = ResourceUtils.scaleDp(40);
		lp3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lp3.leftMargin = ResourceUtils.scaleDp(2);
		lp3.rightMargin = ResourceUtils.scaleDp(2);
		btnClose.setLayoutParams(lp3);
		btnClose.setGravity(Gravity.CENTER);
		btnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.scaleDp(14));
		btnClose.setTextColor(0xFF08A1D3);
		btnClose.setPadding(0, 0, 0, 0);
		btnClose.setText("");
		btnClose.setOnClickListener(clickListener);
		btnClose.setBackgroundDrawable(ResourceUtils.loadStateDrawable(context, "ssjj_btn_title_close.png"));
		this.closeButton = btnClose;

		titleBar.addView(this.backButton);
		titleBar.addView(this.titleText);
		titleBar.addView(this.closeButton);

	}

	/**
	 * The null check covers calls made before initViews creates the web view.
	 */
	protected void clearWebView() {
		if (webView != null) {
			webView.stopLoading();
			webView.clearHistory();
			webView.clearFormData();
			webView.clearView();
		}
	}

	/**
	 * JavaScript is on for the wall page, while saving passwords and form data is off. The client,
	 * download listener and chrome client each take this view; setWebChromeClient here replaces
	 * the ProgressChromeClient set in the ProgressWebView constructor, since a WebView holds one
	 * chrome client.
	 */
	private WebView createWebView(Context context) {
		WebView webView = new ProgressWebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setNeedInitialFocus(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.setWebViewClient(new OffersWebViewClient(this));
		webView.setDownloadListener(new DownloadStarter(this));
		webView.setWebChromeClient(new OffersChromeClient(this));

		webView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return webView;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

}
