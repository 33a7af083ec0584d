/*
 * A FrameLayout that shows image and GIF ads, decoded from cached files, as children of a
 * ViewFlipper, with an optional close button and countdown label on top. show() and preLoad() both
 * wait on SsjjAdsManager's key: while it is pending they queue a task and request it, and once it
 * is ready they go straight on. Loading goes through one lazily built AdsLoader, and doShow()
 * turns the AdInfo entries in adItems into flipper children via refreshAds(). display() then makes
 * the view visible, starts flipping and reports the show, and dismiss() cancels loading and hides
 * it again. checkCanShow() gates both loading and showing on the current network type.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.IoUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;
import com.ixvator.sdk.gif.GifView;
import com.ixvator.sdk.offers.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class SsjjAdsView extends FrameLayout {

	static final String TAG = SsjjAdsView.class.getSimpleName();

	/**
	 * Raw list whose entries refreshAds casts to AdInfo; null entries are skipped there.
	 */
	ArrayList adItems; // 多个广告项
	private Button closeButton; // 叉号按钮
	private boolean closeButtonEnabled; // 是否启用叉号按钮
	
	int countdown = -1; // 倒计时时间，不显示倒计时则为负数或0
	private boolean countdownStarted = false; // 是否开始倒计时
	TextView countdownView; // 倒计时时间文本
	
	int adType = SsjjAdsManager.ADS_TYPE_BANNER; // 广告类型

	private AdsLoader loader = null; // 广告加载器
	private AdsLoadCallback loadCallback = new AdItemListener(this); // 广告加载回调接口
	/**
	 * Set true by addAdView whenever an ad view is decoded and added.
	 */
	private boolean hasAds = false; // 除了空白图片外，还有广告
	private int imageWidth = 0; // 图片宽
	private int imageHeight = 0; // 图片高
	private OnGetAdsSizeListener adsSizeListener = null;
	ScaleType scaleType = ScaleType.FIT_CENTER; // 填充方式，默认水平、垂直方向居中
	private ViewFlipper flipper;
	private BitmapTransformer bitmapFilter = null; // 位图过滤器
	private float density = 0f; // 屏幕密度倍数
	SsjjAdsSize adsSize = null; // 广告尺寸
	int fittedHeight = 0; // 按宽度适配后的广告高度，0表示尚未计算
	OnSsjjAdsClickListener clickListener = null; // 点击事件侦听器
	private OnClickListener itemClickListener = new ItemClickListener(this); // 点击事件侦听器
	private long timeout = 0; // 广告加载的超时时间，毫秒
	/**
	 * Index 0 is used when an exit animation is asked for and index 1 otherwise, as pickAnimation
	 * shows.
	 */
	private ArrayList<AnimationConfig>[] animationTable = null; // 进场与退场动画表
	private int flipInterval = 5000; // 切换间隔（毫秒）
	/**
	 * Any value at or above the table length means a random animation, and a negative value means
	 * no animation change; the default is far above any table length.
	 */
	private int animationIndex = 100000; // 动画索引（默认使用随机动画）
	private Random random = new Random(System.currentTimeMillis()); // 随机数发生器
	private boolean flippingEnabled = true; // 是否启用flipper翻转动画
	private boolean verticalMode = false; // 不使用水平广告
	private String reqSize = ""; // 请求图片尺寸
	OnSsjjAdsListener adsListener = null; // 回调监听器
	/**
	 * Set by doShow; refreshAds only calls display when this is true and at least one ad view was
	 * added.
	 */
	boolean showRequested = false; // 请求显示
	/**
	 * Keeps onShow to one call per display cycle; dismiss resets it so the next display reports
	 * again.
	 */
	private boolean showNotified = false; // 是否已回调显示事件，避免重复回调
	
	
	/*****************************************
	 * start 预加载用
	 * **************************************/
	
	protected  void cancelLoading(){
		// Does nothing before the first loadAds, because the loader is created there.
		if(loader !=null){
			loader.cancel();
		}
	}
	
	
	protected void notifyShowFailed(){
		if(this.adsListener!=null){
			this.adsListener.onShowFailed();
		}
	}
	
	/*****************************************
	 * end 预加载用
	 * **************************************/
	
	
	public SsjjAdsView(Context context){
		super(context);
		// initView builds the flipper first, so the close button and countdown label added later
		// sit above it in this FrameLayout. setVisibility(GONE) runs before the close button
		// exists, so the close button is only shown once enableCloseButton runs.
		initView();
	}
	
	public SsjjAdsView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}

	private void initView() {
		ResourceUtils.init(getContext());
		adItems = new ArrayList();
		closeButtonEnabled = false;
		initFlipper();
		initAnimations();
		setVisibility(View.GONE);
		enableCloseButton(true);
	}

	private void initFlipper() {
		removeAllViews();
		flipper = new AdsViewFlipper(this, getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		flipper.setLayoutParams(params);
		addView(flipper);
	}
	
	/**
	 * 是否显示叉号关闭按钮
	 * @param enabled 是否显示
	 */
	public void enableCloseButton(boolean enabled) {
		// The close button is created and added once; if creation returns null the enabled flag is
		// left unchanged.
		if (closeButton == null) {
			closeButton = AdPopupDialog.createCloseButton(getContext(), true);
			if (closeButton == null) {
				Logger.error("getCloseButton()没有值");
				return;
			}
			closeButton.setOnClickListener(new HideOnClickListener(this));
			addView(closeButton);
		}
		closeButtonEnabled = enabled;
		closeButton.setVisibility(closeButtonEnabled ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 设置叉号按钮的点击事件侦听器
	 */
	public void setOnCloseButtonClickListener(OnClickListener listener) {
		// Replaces the default hide listener, so the given listener runs together with the hide
		// handling of ChainedHideClickListener.
		closeButton.setOnClickListener(new ChainedHideClickListener(this, listener));
	}
	
	/**
	 * 初始化倒计时视图组件
	 */
	private void showCountdown(int countdown) {
		// The label is created once, 20dp wide at the top right with 10dp margins. A countdown
		// below 1 only ensures the label exists and leaves this.countdown unchanged.
		if (countdownView == null) {
			countdownView = new TextView(getContext());
			LayoutParams params = new LayoutParams(dpToPx(20), LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
			params.setMargins(0, dpToPx(10), dpToPx(10), 0);
			countdownView.setPadding(0, dpToPx(2), 0, dpToPx(2));
			countdownView.setGravity(Gravity.CENTER);
			countdownView.setTextColor(0xccffffff);
			countdownView.setBackgroundColor(0x64000000);
			addView(countdownView, params);
		}
		if (countdown < 1) {
			return;
		}
		this.countdown = countdown;
		// 开始倒计时
		countdownView.setText(this.countdown + "");
		countdownView.invalidate();
	}
	
	/**
	 * 开始倒计时
	 */
	protected void startCountdown(int countdown) {
		// Runs only once per instance, because countdownStarted is never cleared in this class.
		if (countdownStarted) {
			return;
		}
		showCountdown(countdown);
		updateCountdown();
		countdownStarted = true;
	}
	
	/**
	 * 更新倒计时时间，每秒的定时任务
	 */
	final void updateCountdown() {
		if (countdownView == null) {
			return;
		}
		// A count of zero or less hides the label; otherwise a CountdownTicker is posted on the
		// label one second later.
		if (countdown <= 0) {
			 // 倒计时结束
			countdownView.setVisibility(View.INVISIBLE);
			return;
		}
		// 倒计时没有结束
		countdownView.postDelayed(new CountdownTicker(this), 1000);
	}

	public void preLoad() {
		preLoad(null);
	}
	
	public void preLoad(OnSsjjAdsPreLoadListener listener) {
		Logger.logIncident("call preLoad");
		// Uses the current adType, which is banner until the first loadAds changes it.
		preLoadAds(adType, listener);
	}
	
	protected void preLoadAds(final int adsType, OnSsjjAdsPreLoadListener listener) {
		// While the key is pending, loading is deferred until it comes. When the key is ready,
		// loading happens now. Otherwise the call does nothing.
		if(SsjjAdsManager.isKeyPending()){
			SsjjAdsManager.addKeyCallback(new PreLoadTask(this, adsType, listener));
			SsjjAdsManager.requestKey();
		}else if(SsjjAdsManager.isKeyReady()){
			loadAds(adsType, listener);
		}
	}
	
	/**
	 * 广告加载的超时时间
	 * @param timeout 毫秒
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * 加载广告
	 */
	final void loadAds(int adsType, OnSsjjAdsPreLoadListener listener) {
		// A blocked network type skips loading entirely, including the loader's creation.
		if(!checkCanShow()){
			return;
		}
		// The loader is built once. adType, the preload listener, vertical mode and reqSize take
		// effect on the first load only; later calls update just the load timeout.
		if (loader == null) {
			adType = adsType;
			loader = new AdsLoader(this, adsType, loadCallback);
			loader.setPreLoadListener(listener);
			loader.setNotUseHorizontal(verticalMode);
			loader.setReqSize(reqSize);
			loader.setAdsTarget(this);
		}
		// The timeout is reapplied on every call, so setTimeout between loads takes effect on the
		// next reload.
		loader.setLoadTimeout(timeout);
		loader.reload();
	}
	
	/**
	 * 把最新广告数据刷新到视图中
	 */
	private void refreshAds() {
		Logger.debug("refresh ads");
		// The class-wide lock serializes refreshes across all instances, not only this one.
		if (adItems == null) {
			return;
		}
		synchronized (SsjjAdsView.class) {
			// Children are rebuilt from adItems on each refresh, so stale ad views never remain.
			flipper.removeAllViews();
			if (adItems.size() == 0) {
				// 没有广告
				if(isShown()){
					dismiss();
				}
				return;
			}
			boolean hasAdded = false;
			for (int i = 0; i < adItems.size(); i++) {
				AdInfo adInfo = (AdInfo)adItems.get(i);
				if (adInfo == null) {
					continue;
				}
				boolean added = addAdView(adInfo);
				if (added) {
					hasAdded = true;
				}
			}
			if (showRequested && hasAdded) {
				display();
			}
		}
	}

	/**
	 * 记录有广告
	 */
	protected void setHasAds(boolean hasAds) {
		this.hasAds = hasAds;
	}
	
	/**
	 * 解析广告尺寸
	 */
	protected void parseAdsSize(String sizeString) {
		// Appending "" turns a null argument into "null". With no separator, sizeArray stays null
		// and the caught exception leaves the size at 0x0. X is checked before x, then *. For
		// example, "320x50" gives 320 and 50, and "320*50" needs the escaped regex because * is a
		// regex metacharacter.
		String size = sizeString + "";
		String[] sizeArray = null;
		if(size.contains("X")){
			sizeArray = size.split("X");
		}else if(size.contains("x")){
			sizeArray = size.split("x");
		}else if(size.contains("*")){
			sizeArray = size.split("\\*");
		}
		try {
			imageWidth = ResourceUtils.parseIntOrZero(sizeArray[0]);
			imageHeight = ResourceUtils.parseIntOrZero(sizeArray[1]);
		} catch (NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException e) {
			// no separator, or a side missing, leaves the size unknown
			imageWidth = 0;
			imageHeight = 0;
		}
		// The listener is only called when both sides parsed to positive values.
		if (adsSizeListener != null && imageWidth > 0 && imageHeight > 0) {
			adsSizeListener.onGetAdsSize(this, imageWidth, imageHeight);
		}
	}
	
	/**
	 * 获取广告宽度
	 * @return 成功返回图片宽度，失败返回0
	 */
	public int getImageWidth() {
		return imageWidth;
	}
	
	/**
	 * 获取广告高度
	 * @return 成功返回图片高度，失败返回0
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * 是否有广告（而非只是空图片）
	 */
	protected boolean hasAds() {
		return hasAds;
	}
	
	/**
	 * 设置获取广告尺寸接口，当成功获取广告尺寸的时候回调
	 */
	public void setOnGetAdsSizeListener(OnGetAdsSizeListener listener) {
		adsSizeListener = listener;
	}

	/**
	 * 添加广告图片ImageView
	 */
	boolean addAdView(AdInfo adInfo) {
		// The AdInfo tag is read back by updateLoaderTag to report which ad is on screen.
		GifView adView = createAdView();
		adView.setTag(adInfo); // 绑定数据
		adView.setOnClickListener(itemClickListener); // 添加点击事件侦听器
		
		boolean ok = true;
		
		// The GIF test matches ".gif" anywhere in the lower-cased path, not just at its end.
		if(adInfo.cachePath.toLowerCase().contains(".gif")){
			try {
				adView.setGifImage(new FileInputStream(adInfo.cachePath));
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
			}
		}else{
			
			Bitmap bitmap = null;
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(new File(adInfo.cachePath));
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Default options decode the full-size bitmap; any failure below leaves bitmap
				// null, which marks the item as not added.
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opt);
			} catch (OutOfMemoryError e) {
				if(adInfo.adsItem!=null){
					Logger.debugWithTag(TAG, "err img: " + adInfo.adsItem.imageUrl);
				}
				e.printStackTrace(); // 内存溢出。需要对大图重新处理
				// After an out-of-memory error a collection is requested and the item is skipped
				// rather than rethrown.
				System.gc(); // 尝试回收内存，避免无法显示图片
			} catch (FileNotFoundException e) {
				if(adInfo != null && adInfo.cachePath != null){
					Logger.debugWithTag(TAG, "file not found >> " + adInfo.cachePath);
				}
			} catch (Exception e) {
				if(adInfo.adsItem!=null){
					Logger.debugWithTag(TAG, "err img: " + adInfo.adsItem.imageUrl);
				}
				e.printStackTrace();
			} finally{
				// Closing in finally releases the stream on both success and failure.
				IoUtils.close(fis);
			}
			
			// A bitmap with zero width or height is treated like a failed decode.
			if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
				ok = false;
			} else {
				// 在此处可以对广告位图进行二次处理
				if (bitmapFilter != null) {
					bitmap = bitmapFilter.transformBitmap(this, bitmap);
				}
				adView.setImageBitmap(bitmap);
			}
			
		}
		
		
		// Only successfully decoded views join the flipper, so a failed item never becomes a blank
		// page.
		if (ok) {
			flipper.addView(adView);
			hasAds = true;
		}
		return ok;
	}

	/**
	 * 创建广告图片视图
	 */
	private GifView createAdView() {
		GifView adView = new GifAdImageView(this, getContext());
		// This view's layout width and height, including MATCH_PARENT or WRAP_CONTENT constants,
		// are copied to both the new ad view and the flipper.
		ViewGroup.LayoutParams viewParams = getLayoutParams();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (viewParams != null) {
			Logger.debugWithTag(TAG, "viewParams, w = " + viewParams.width + ", h = " + viewParams.height);
			params.width = viewParams.width;
			params.height = viewParams.height;
			flipper.getLayoutParams().width = viewParams.width;
			flipper.getLayoutParams().height = viewParams.height;
		}
		params.gravity = Gravity.CENTER;
		adView.setLayoutParams(params);
		adView.setScaleType(scaleType);
		return adView;
	}

	/**
	 * 设置广告图片填充方式，当前为空实现。
	 */
	public void setScaleType(ScaleType type){
		
	}
	
	/**
	 * A null type falls back to FIT_CENTER. The cast holds because addAdView only adds GifView
	 * children.
	 */
	protected void applyScaleType(ScaleType type) {
		if (type == null) {
			type = ScaleType.FIT_CENTER;
		}
		scaleType = type;
		for (int index = 0, cnt = flipper.getChildCount(); index < cnt; index++) {
			((GifView)flipper.getChildAt(index)).setScaleType(scaleType);
		}
	}
	
	/**
	 * 设置位图转换器，在广告完成之后且展示之前，对广告位图进行二次处理
	 */
	protected void setBitmapFilter(BitmapTransformer filter) {
		bitmapFilter = filter;
	}

	/**
	 * Converts device-independent pixels to pixels
	 */
	private int dpToPx(float dp) {
		// Density is read once and cached. For example, 33dp at density 1.5 gives 49.5 + 0.5 = 50
		// px.
		if (density == 0) {
			density = getResources().getDisplayMetrics().density;
		}
		return (int)(dp * density + 0.5f);
	}

	/**
	 * 设置自定义广告尺寸
	 * @param adsSize 广告尺寸，宽和高
	 */
	public void setSsjjAdsSize(SsjjAdsSize adsSize) {
		// Clearing fittedHeight before refitting discards any height worked out for the previous
		// size.
		this.adsSize = adsSize;
		fittedHeight = 0;
		applyFitMode();
	}
	
	public void setSsjjAdsSize(int widthDip, int heightDip) {
		setSsjjAdsSize(new SsjjAdsSize(widthDip, heightDip));
	}
	
	public void setSsjjAdsSizePx(int widthPx, int heightPx) {
		setSsjjAdsSize(new SsjjAdsSize(widthPx, heightPx, SsjjAdsSize.UNIT_PX));
	}
	
	private void applyFitMode() {
		// exact size of SsjjAdsView instance
		if (this.adType == SsjjAdsManager.ADS_TYPE_BANNER) {
			scaleType = ScaleType.FIT_XY;
			if (adsSize != null) {
				fitLayoutSize(adsSize);
			}
		}
	}

	/**
	 * 根据广告数据，对窗口尺寸进行重新计算，如果有必要
	 */
	protected SsjjAdsSize fitLayoutSize(SsjjAdsSize adsSize) {
		// Only sides whose layout value is negative (MATCH_PARENT or WRAP_CONTENT) are replaced,
		// so explicit pixel sizes are never overridden. A negative value in adsSize passes through
		// unconverted. For example, with MATCH_PARENT by WRAP_CONTENT, a 320x50 dp size at density
		// 2.0 gives 640x100 px. A second call then finds both sides positive and returns null.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			return null;
		}
		boolean sizeAssigned = false;
		// Only UNIT_DP is scaled by density; setSsjjAdsSizePx builds UNIT_PX.
		boolean unitIsDp = adsSize.getUnit() == SsjjAdsSize.UNIT_DP;
		final int widthValue = adsSize.getWidth();
		final int heightValue = adsSize.getHeight();
		final int newWidth = unitIsDp ? dpToPx(widthValue) : widthValue;
		final int newHeight = unitIsDp ? dpToPx(heightValue) : heightValue;
		if (params.width < 0) {
			// 负数有意义。EXACT、MATCH、WRAP
			params.width = widthValue < 0 ? widthValue : newWidth;
			sizeAssigned = true;
		}
		if (params.height < 0) {
			params.height = heightValue < 0 ? heightValue : newHeight;
			sizeAssigned = true;
		}
		if (sizeAssigned) {
			setLayoutParams(params);
			flipper.getLayoutParams().width = params.width;
			flipper.getLayoutParams().height = params.height;
			flipper.setLayoutParams(flipper.getLayoutParams());
			// Existing ad views get the new width and height in place, matching what createAdView
			// gives new ones.
			for (int index = 0, cnt = flipper.getChildCount(); index < cnt; index++) {
				flipper.getChildAt(index).getLayoutParams().width = params.width;
				flipper.getChildAt(index).getLayoutParams().height = params.height;
			}
			// The returned size is in pixels (UNIT_PX). Null means no params yet or nothing
			// changed.
			return new SsjjAdsSize(params.width, params.height, SsjjAdsSize.UNIT_PX);
		}
		return null;
	}
	
	/**
	 * 设置点击事件侦听器，预留。
	 */
	protected void setOnAdsClickListener(OnSsjjAdsClickListener listener) {
		clickListener = listener;
	}

	protected void startAdService(final SsjjAdsView adsview, final AdsItem adsItem) {
		// Needs a loader, which only exists after loadAds; its parameters form the query of the
		// click report sent to clickUrl + "/c.php".
		String url = adsItem.clickUrl;
		Bundle params = loader.buildPreloadParams(adsItem);
		String query = HttpUtils.buildQuery(params);
		url += "/c.php";
		new ClickReportTask(this).execute(new String[] { url, query });
		String downloadUrl = adsItem.downloadUrl;

		StringBuilder qs = new StringBuilder();
		qs.append("gameid=").append(adsItem.gameId+"");
		qs.append("&md5=").append("0");
		qs.append("&name=");
		if(downloadUrl != null){
			// The name is the last path segment of downloadUrl; for example, ".../files/game.apk"
			// gives "game.apk". A URL ending in "/" yields an empty name, which is replaced by the
			// encoded download label.
			String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") +1);
			if(name == null || name.trim().length() == 0){
				name = URLEncoder.encode(SsjjAdService.downloadLabel);
			}
			qs.append(name);
		}
		qs.append("&aid=").append(adsItem.adId);
		qs.append("&adType=").append(adType);
		qs.append("&token=").append(adsItem.token);
		qs.append("&packagename=").append(adsItem.packageName);
		
		// md5 is sent as the fixed text "0", and adType is the value fixed at the first load.
		String downloadUrlNew = downloadUrl + "?" +qs.toString();
		Logger.debug(downloadUrlNew);
		
		Intent intent = new Intent();
		intent.setClass(getContext(), SsjjAdService.class);
		intent.putExtra("key_url", downloadUrlNew);
		intent.putExtra("key_action", 2);
		getContext().startService(intent);
	}
	
	/**
	 * 加载进场或退场动画表
	 */
	private void initAnimations() {
		// Both lists come from the shared registry instance, so every view uses the same animation
		// configs.
		animationTable = AnimationRegistry.getInstance().getLists();
	}
	

	/**
	 * 依据特定动画索引，获取一种动画效果配置
	 * @param forOut 获取退场动画
	 */
	private AnimationConfig pickAnimation(boolean forOut) {
		// In random mode the sub-index is drawn within list 0's size and the direction is chosen
		// at random, ignoring forOut. Otherwise animationIndex itself selects the entry in the
		// chosen list.
		int subAnimationIndex = animationIndex;
		if (animationIndex >= animationTable.length) {
			subAnimationIndex = random.nextInt(animationTable[0].size());
			forOut = random.nextBoolean();
		} else if (animationIndex < 0) {
			return null;
		}
		ArrayList<AnimationConfig> configs = animationTable[forOut ? 0 : 1];
		return configs.get(subAnimationIndex);
	}
	
	/**
	 * 
	 * 是否启用flipper切换动画效果
	 * @param enable 是否启用
	 */
	public void enableFlippingAnimation(boolean enable) {
		this.flippingEnabled = enable;
	}
	
	/**
	 * 动画参数为Null时，默认不启用
	 */
	private void applyAnimation(AnimationConfig config) {
		// With a null config or flipping disabled, the previously set animations stay in place.
		if (config != null && flippingEnabled) {
			// 设置翻转与退场动画
			flipper.setInAnimation(config.inAnimation);
			flipper.setOutAnimation(config.outAnimation);
		}
	}

	void updateLoaderTag() {
		// Nothing is reported when no ad is showing, when the current view has no AdInfo tag, or
		// before a loader exists.
		if (flipper.getCurrentView() == null) {
			return;
		}
		AdInfo adInfo = (AdInfo)flipper.getCurrentView().getTag();
		if (adInfo == null || loader == null) {
			return;
		}
		loader.reportShow(adInfo.adsItem);
	}
	
	/**
	 * 启用水平广告，默认
	 */
	public void setEnableHorizonalAds(boolean enable){
		verticalMode = !enable;
	}
	
	/**
	 * 设置请求图片尺寸
	 * @param adsSize 图片尺寸对象
	 */
	public void setReqAdsSize(SsjjAdsSize adsSize){
		// reqSize takes the size's string form; null is ignored, and only the first loadAds passes
		// it to the loader.
		if(adsSize!=null){
			reqSize = adsSize+"";
		}
	}

	public void setOnSsjjAdsListener(OnSsjjAdsListener adsListener) {
		this.adsListener = adsListener;
	}

	/**
	 * showNext and showPrevious only choose and apply the animation pair; they do not step the
	 * flipper themselves.
	 */
	final void showNext() {
		applyAnimation(pickAnimation(true));
	}
	
	final void showPrevious() {
		applyAnimation(pickAnimation(false));
	}
	
	/**
	 * 显示广告，采用默认索引（0）的广告项
	 */
	public final void show() {
		// Same gating as preLoadAds: either defer until the key comes or show directly.
		if(SsjjAdsManager.isKeyPending()){
			SsjjAdsManager.addKeyCallback(new AdsViewPostTask(this));
			SsjjAdsManager.requestKey();
		}else if(SsjjAdsManager.isKeyReady()){
			doShow();
		}
	}
	
	final void doShow() {
		// showRequested is set before the network check, so a later refresh can still display once
		// allowed. preLoad goes through the key gate again, and refreshAds then builds views from
		// the items already held.
		fittedHeight = 0;
		Logger.debug("call show");
		showRequested = true;
		if (!checkCanShow()) {
			// 不再显示的网络类型
			return;
		}
		applyFitMode();
		preLoad();
		refreshAds();
	}
	
	private boolean checkCanShow() {
		boolean canShow = true;
		// The cached network type may be up to five seconds old. Type 1 is never blocked; any
		// other type is blocked when its bit is set in the not-show flag.
		int netType = NetworkUtils.getCachedNetType(getContext(), 5 * 1000);
		if ((netType != 1) && (SsjjAdsManager.getNotShowNetworkFlag() & netType) != 0) {
			Logger.infoWithTag("ads", NetworkUtils.netTypeName(netType) + ", not show...");
			canShow = false;
		}
		return canShow;
	}
	
	public final void hide() {
		Logger.logIncident("call hide");
		dismiss();
	}
	
	protected void onHidden(SsjjAdsView adView) {}

	/**
	 * 隐藏广告，并回调关闭事件
	 */
	protected final void dismiss() {
		// Loading is cancelled first. onDismiss fires only if the view was visible, so repeated
		// hides report once. The onHidden hook runs before the view is hidden.
		cancelLoading();
		showNotified = false;
		if (getVisibility() == View.VISIBLE && adsListener != null) {
			adsListener.onDismiss();
		}
		onHidden(this);
		setVisibility(View.GONE);
	}
	
	void clearViews() {
		if (flipper != null) {
			flipper.removeAllViews();
		}
	}
	
	
	@Override
	public final void setVisibility(int visibility) {
		// The close button follows this view's visibility only while it is enabled, and is kept
		// GONE otherwise; it is left untouched when it already matches.
		if (closeButton != null && closeButton.getVisibility() != visibility) {
			if (closeButtonEnabled) {
				closeButton.setVisibility(visibility);
			} else {
				closeButton.setVisibility(View.GONE);
			}
		}
		super.setVisibility(visibility);
	}

	protected void onShowing(SsjjAdsView adView) {}
	
	/**
	 * 设置广告切换的延时时间
	 * @param interval 毫秒
	 */
	public void setFlipInterval(int interval){
		if(flipper != null){
			// Intervals under one second are raised to 1000 ms.
			if(interval < 1000){
				interval = 1000;
			}
			flipInterval = interval;
			flipper.setFlipInterval(interval);
		}
	}
	
	/**
	 * 显示广告
	 */
	final void display() {
		// Visibility is set before flipping starts, and the current ad is reported before the
		// onShowing hook and the one-time onShow call.
		setVisibility(View.VISIBLE);
		startFlipper();
		updateLoaderTag(); // 当前View回调展示事件
		onShowing(this);
		if (!showNotified && adsListener != null) {
			adsListener.onShow();
			showNotified = true;
		}
	}
	
	@Override
	public boolean isShown() {
		return super.isShown();
	}
	
	private void startFlipper() {
		if (flipper == null) {
			return;
		}
		flipper.setFlipInterval(flipInterval);
		// Flipping only starts when there are at least two ads and it is not already running.
		if (flipper.getChildCount() > 1 && !flipper.isFlipping()) {
			flipper.startFlipping();
		}
	}

	/**
	 * 
	 * 释放资源
	 */
	public void release() {
		// Releases the loader and drops the ad views, but leaves the view's visibility unchanged.
		if (loader != null) {
			loader.release();
		}
		clearViews();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch, so taps never pass through to views behind the ad.
		super.onTouchEvent(event);
		return true;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
