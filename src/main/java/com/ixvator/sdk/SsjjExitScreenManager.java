/*
 * Shows an exit-confirmation dialog that embeds a preloaded exit-screen ad when one is ready, and
 * a plain confirmation dialog otherwise. preLoad0 builds a single static ad view and keeps it
 * until the context changes. show and preLoad run directly on the main thread; from any other
 * thread they post a message to a main-looper handler. showInternal preloads first; if the view
 * has ads it picks showH for landscape screens or showV for the rest, and otherwise it uses
 * showNoAds. Each show binds the listener stored by setClickListener to the ad view.
 */
package com.ixvator.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvator.sdk.offers.PointsApi;
import com.ixvator.sdk.util.DisplayUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;
import com.ixvator.sdk.util.ScreenSize;

/**
 * 退屏广告接口。
 * 弹出带有预加载退屏广告的退出确认对话框。
 */
public final class SsjjExitScreenManager
{
	/**
	 * Shared by every show call; preLoad0 replaces it whenever it sees a different context.
	 */
	static SsjjAdsView exitAdsView = null;
	private static OnSsjjAdsClickListener clickListener = null;

	/**
	 * Builds a new view that flips ads every 3000 ms with its close button disabled, and starts
	 * its preload of exit-screen ads, reporting to the listener.
	 */
	public static SsjjAdsView getSsjjAdsViewForExitScreen(Context context,
	        OnSsjjAdsPreLoadListener listener)
	{
		PointsApi.ensureDownloadDir(context);
		SsjjAdsView view = new PlainAdsView(context);
		view.enableCloseButton(false);
		view.setFlipInterval(3000);
		view.preLoadAds(SsjjAdsManager.ADS_TYPE_EXIT_SCREEN, listener);
		return view;
	}

	/**
	 * 预加载一个退屏广告。
	 * 
	 * @param context
	 *            上下文
	 */
	public static void preLoad(Context context)
	{
		preLoad(context, null);
	}

	/**
	 * 预加载一个退屏广告，不在主线程时转到主线程执行。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            预加载状态回调
	 */
	public static void preLoad(Context context, OnSsjjAdsPreLoadListener listener)
	{
		// Views here are created and touched on the main thread, so other threads post the work to
		// a handler bound to the main looper and return before it runs.
		if (Looper.myLooper() == Looper.getMainLooper())
			preLoad0(context, listener);
		else
		{
			Handler handler = new ExitScreenPreLoadHandler(Looper.getMainLooper(), context, listener);
			handler.sendEmptyMessage(0);
		}
	}

	public static void preLoad0(Context context, OnSsjjAdsPreLoadListener listener)
	{
		// A view made for another context is rebuilt rather than reused; a call with the same
		// context keeps the existing view and ignores the new listener.
		if (exitAdsView == null)
			exitAdsView = getSsjjAdsViewForExitScreen(context, listener);
		else if (exitAdsView.getContext() != context)
			exitAdsView = getSsjjAdsViewForExitScreen(context, listener);
	}

	public static void show(Context context, OnExitScreenListener listener)
	{
		show(context, listener, "您确定退出么？", "退出", "取消");
	}

	public static void show(Context context, OnExitScreenListener listener, String message, String positive, String negative)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			showInternal(context, listener, message, positive, negative);
		}
		else
		{
			Handler handler = new ExitScreenShowHandler(Looper.getMainLooper(), context,
			        listener, message, positive, negative);
			handler.sendEmptyMessage(0);
		}
	}

	static void showInternal(Context context, OnExitScreenListener listener, String message, String positive, String negative)
	{
		Logger.logIncident("call ExitScreen");
		// Called from the main thread, so preLoad0 runs right away; a view created by this call is
		// checked by hasAds at once, and if it reports none the plain dialog is shown.
		preLoad(context);
		if (exitAdsView != null && exitAdsView.hasAds())
		{
			// 展示已经加载好的退屏广告
			ScreenSize screen = DisplayUtils.getScreenSize(context);
			// Landscape means width strictly greater than height; a square screen goes to showV.
			if (screen.width > screen.height)
				showH(context, listener, message, positive, negative);
			else
				showV(context, listener, message, positive, negative);
		}
		else
		{
			// 没有加载过广告，则切换为普通的退出提示
			showNoAds(context, listener, message, positive, negative);
		}
	}

	/**
	 * 以横向布局弹出带有预加载退屏广告的对话框：左侧为提示文字，中间为广告，右侧为按钮。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            退屏广告关闭回调
	 */
	public static void showH(Context context, OnExitScreenListener listener, String message, String positive, String negative)
	{
		AdPopupDialog dialog = new AdPopupDialog(context);
		dialog.setCancelable(true);
		dialog.setLayoutMode(0);
		dialog.setTintColor(0xCF000000);
		dialog.setBackgroundColor(0x5F000000);
		dialog.setOnCancelListener(new ExitScreenDialogCancelListener(dialog, context, listener));
		ResourceUtils.loadDensity(context);
		FrameLayout left = new FrameLayout(context);
		left.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
		        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		left.addView(exitAdsView);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		ScreenSize screen = DisplayUtils.getScreenSize(context);
		// Height left after a 120 dp margin; e.g. on a 720 px tall screen where scaleDp(120)
		// returns 240, the row and the ad bitmaps are fixed at 480 px.
		int fixHeight = screen.height - ResourceUtils.scaleDp(120);
		// From showInternal this is always true, since only landscape screens are sent here.
		if (screen.width > screen.height)
		{
			exitAdsView.applyScaleType(ScaleType.CENTER_INSIDE);
			exitAdsView.setBitmapFilter(new BitmapFixedHeightScaler(fixHeight));
		}
		adParams.gravity = Gravity.CENTER;
		exitAdsView.setLayoutParams(adParams);
		LinearLayout p = new LinearLayout(context);
		p.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		p.setOrientation(LinearLayout.HORIZONTAL);
		p.setLayoutParams(new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.MATCH_PARENT));
		((FrameLayout.LayoutParams) p.getLayoutParams()).height = fixHeight;
		LinearLayout.LayoutParams prompt = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.MATCH_PARENT);
		TextView promptText = new TextTransformingView(context);
		// The prompt is a narrow 40 dp column beside the ad.
		prompt.width = ResourceUtils.scaleDp(40);
		promptText.setLayoutParams(prompt);
		promptText.setGravity(Gravity.CENTER);
		promptText.setText(message + "");
		
		promptText.setLineSpacing(0, 0.9f);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.scaleDp(20));
		promptText.setPadding(0, ResourceUtils.scaleDp(8), 0, 0);
		promptText.setTextColor(0xFF31A5CF);
		LinearLayout buttonPanel = new LinearLayout(context);
		buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		buttonPanel.setOrientation(LinearLayout.VERTICAL);
		buttonPanel.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The first button shows the negative label and cancels; the second shows the positive
		// label and exits.
		Button cancelButton = createButton(context, negative);
		Button exitButton = createButton(context, positive);
		buttonPanel.addView(cancelButton);
		buttonPanel.addView(exitButton);
		
		cancelButton.setOnClickListener(new ExitScreenDialogCancelClickListener(dialog, context, listener));
		exitButton.setOnClickListener(new ExitScreenDialogExitClickListener(dialog, context, listener));

		// Child order sets the left-to-right layout: prompt, ad, buttons.
		p.addView(promptText);
		p.addView(left);
		p.addView(buttonPanel);
		dialog.setContentView(p);
		// 直接将原版关闭隐藏，因为退屏广告本身已经有退出、取消选项
		dialog.getCloseButton().setVisibility(View.GONE);
		// 绑定点击回调
		exitAdsView.setOnAdsClickListener(clickListener);
		exitAdsView.show();

		dialog.setOnKeyListener(new DialogBackKeyBlocker());

		dialog.show();
	}

	private static Button createButton(Context context, String text)
	{
		Button button = new TransformedTextButton(context);
		button.setLineSpacing(0, 0.9f);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 with MATCH_PARENT height makes the two buttons split the vertical panel into
		// equal halves.
		params.weight = 1;
		button.setLayoutParams(params);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.scaleDp(16));
		// Adds 3 dp to each side's existing horizontal padding and sets 8 dp top and zero bottom
		// padding.
		button.setPadding(button.getPaddingLeft() + ResourceUtils.scaleDp(3), ResourceUtils.scaleDp(8), button.getPaddingRight() + ResourceUtils.scaleDp(3), 0);
		return button;
	}
	
	static StringBuffer appendNewlines(CharSequence c)
	{
		// Example: "ab" yields "a\nb\n", one character per line with a trailing newline; null or
		// empty input yields an empty buffer.
		StringBuffer b = new StringBuffer();
		if (c != null && c.length() > 0)
		{
			int len = c.length();
			for (int i = 0; i < len; i++)
			{
				char cc = c.charAt(i);
				b.append(cc + "\n");
			}
		}
		return b;
	}

	/**
	 * 以系统对话框弹出带有预加载退屏广告的退出确认框。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            退屏广告关闭回调
	 */
	@SuppressLint("NewApi")
	public static void showV(Context context, OnExitScreenListener listener, String message, String positive, String negative)
	{
		AlertDialog.Builder builder = null;
		// The Builder constructor that takes a theme exists only from Honeycomb on, so older
		// devices use the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);
		builder.setTitle(message + "");
		builder.setPositiveButton(positive + "", new ExitScreenExitClickListener(context, listener));
		builder.setNegativeButton(negative + "", new ExitScreenCancelClickListener(context, listener));
		builder.setOnCancelListener(new ExitScreenCancelListener(context, listener));
		ResourceUtils.loadDensity(context);
		FrameLayout left = new FrameLayout(context);
		left.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
		        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		left.addView(exitAdsView);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		ScreenSize screen = DisplayUtils.getScreenSize(context);
		// Wide screens get a centered ad whose bitmaps fit the screen height; otherwise the shared
		// view keeps whatever scale type and filter an earlier show set.
		if (screen.width > screen.height)
		{
			exitAdsView.applyScaleType(ScaleType.CENTER_INSIDE);
			exitAdsView.setBitmapFilter(new BitmapHeightFitter(screen));
		}
		adParams.gravity = Gravity.CENTER;
		exitAdsView.setLayoutParams(adParams);
		// The ad reaches the dialog through this frame, which becomes the builder's custom view.
		builder.setView(left);
		// 绑定点击回调
		exitAdsView.setOnAdsClickListener(clickListener);
		exitAdsView.show();
		AlertDialog dialog = builder.create();

		dialog.setOnKeyListener(new ExitScreenKeyListener());

		dialog.show();
	}

	/**
	 * 没有广告时弹出普通的退出确认框。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            退出确认回调
	 */
	@SuppressLint("NewApi")
	public static void showNoAds(Context context, OnExitScreenListener listener, String title, String positive, String negative)
	{
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);
		builder.setTitle(title + "");
		// The same text serves as the title and, padded by blank lines, as the message.
		builder.setMessage("\n" + title + "\n");
		builder.setPositiveButton(positive + "", new ExitScreenExitDialogListener(context, listener));
		builder.setNegativeButton(negative + "", new ExitScreenCancelDialogListener(context, listener));
		builder.setOnCancelListener(new ExitScreenDismissCancelListener(context, listener));

		AlertDialog dialog = builder.create();

		dialog.setOnKeyListener(new ExitScreenKeyBlocker());

		dialog.show();
	}

	/**
	 * 设置广告点击回调，对之后弹出的广告生效
	 */
	static void setClickListener(OnSsjjAdsClickListener listener)
	{
		// Read only when a dialog is shown, so a change applies to the next show, not to one
		// already open.
		SsjjExitScreenManager.clickListener = listener;
	}
}
