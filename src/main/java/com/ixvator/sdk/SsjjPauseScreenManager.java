/*
 * Shows and preloads pause-screen popup ads through one static AdPopupController. Each operation
 * runs directly on the main thread, or is posted as a message to a main-looper handler when called
 * from another thread. Each show dismisses and drops the previous controller and builds a new one.
 * It then applies the stored timeout, the click listener and the display duration before opening
 * the popup; unlike the full-screen manager it sets no layout mode. preLoad reuses the current
 * controller if there is one, and hide releases it directly when on the main thread.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvator.sdk.util.Logger;

/**
 * 暂停广告接口。
 * 不在主线程调用时，操作会转到主线程执行。
 */
public final class SsjjPauseScreenManager
{
	static AdPopupController adsHelper = null;
	/**
	 * Zero until setTimeout is called; read only at show time.
	 */
	private static long timeout = 0;
	private static OnSsjjAdsClickListener clickListener = null;

	protected static void initHelper(Context context)
	{
		if (adsHelper == null)
			adsHelper = new AdPopupController();
		// Applied again to a reused controller as well.
		adsHelper.setStyle(SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN);
	}
	
	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 *            超时时间
	 */
	public static void setTimeout(long timeout)
	{
		SsjjPauseScreenManager.timeout = timeout;
	}

	/**
	 * 弹出对话框显示暂停广告。
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            状态监听回调
	 */
	public static void show(Context context, OnSsjjAdsListener listener)
	{
		// -1 is passed as the display duration.
		show(context, listener, -1);
	}

	/**
	 * 弹出对话框显示暂停广告。
	 * @param context
	 *            上下文
	 * @param listener
	 *            状态监听回调
	 * @param displayDuration
	 *            显示的时长
	 */
	public static void show(Context context, OnSsjjAdsListener listener, int displayDuration)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			showInternal(context, listener, displayDuration);
		}
		else
		{
			Handler handler = new PauseScreenShowHandler(Looper.getMainLooper(), 
					context, listener, displayDuration);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 在主线程中显示暂停广告
	 * @param context
	 *            上下文
	 * @param displayDuration
	 *            显示的时长
	 */
	static void showInternal(Context context, OnSsjjAdsListener listener, int displayDuration)
	{
		Logger.logIncident("call PauseScreen");
		// 关闭上一个弹窗
		releaseHelper();
		// 初始化
		initHelper(context);
		// The controller is always new here, so each setting is applied again.
		adsHelper.setDisplayDuration(displayDuration);
		adsHelper.setClickListener(clickListener);
		adsHelper.setTimeout(timeout);
		// 在主线程中弹出广告弹窗
		adsHelper.showPopup(context, listener, false, new PauseScreenDismissListener());
	}

	/**
	 * 预加载一个暂停广告。
	 * @param context
	 *            上下文
	 */
	public static void preLoad(Context context)
	{
		preLoad(context, null);
	}

	/**
	 * 预加载一个暂停广告。
	 * @param context
	 *            上下文
	 * @param listener
	 *            预加载状态回调
	 */
	public static void preLoad(Context context, OnSsjjAdsPreLoadListener listener)
	{
		// Callers on other threads return before the preload runs, since the work is only posted.
		if (Looper.myLooper() == Looper.getMainLooper())
			preLoadInternal(context, listener);
		else
		{
			Handler handler = new PauseScreenPreLoadHandler(Looper.getMainLooper(), context, listener);
			handler.sendEmptyMessage(0);
		}
	}

	// package local
	static void preLoadInternal(Context context, OnSsjjAdsPreLoadListener listener)
	{
		initHelper(context);
		adsHelper.preLoad(context, listener);
	}

	/**
	 * 隐藏暂停广告。
	 */
	public static void hide()
	{
		Logger.logIncident("call hide");
		if (Looper.myLooper() == Looper.getMainLooper())
			// 释放窗口对象
			releaseHelper();
		else
		{
			Handler handler = new PauseScreenHandler(Looper.getMainLooper());
			handler.sendEmptyMessage(0);
		}
	}

	// package local
	static void releaseHelper()
	{
		if (adsHelper != null)
		{
			adsHelper.dismissPopup();
			// The next initHelper then builds a new controller.
			adsHelper = null;
		}
	}

	/**
	 * 设置广告点击回调，对之后弹出的广告生效
	 */
	static void setClickListener(OnSsjjAdsClickListener listener)
	{
		SsjjPauseScreenManager.clickListener = listener;
	}
}
