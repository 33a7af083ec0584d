package com.ixvator.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

/**
 * A special dialog using to handle all the effects on background and ads
 * content.It will calculate the size and how big the layout is according to the
 * mode and the device screen size.
 *
 */
public class AdPopupDialog extends Dialog
{
	private static final String TAG = AdPopupDialog.class.getSimpleName();
	private Context context;
	/**
	 * Whether the host window is full screen. If it is not, the status bar
	 * height is subtracted from the available height.
	 */
	private boolean fullScreen = false;
	/**
	 * Marks a color that has not been set.
	 */
	private int unsetColor = 0x12345678;
	/**
	 * The dialog background color
	 */
	private int backgroundColor = unsetColor;
	/**
	 * The tint color of the content frame.
	 */
	private int tintColor = unsetColor;
	/**
	 * Default tint color ,#AF333333
	 */
	private static int defaultColor = 0xAF333333;
	/**
	 * Default window background color, used when no background color is set.
	 */
	private static int defaultBackground = 0;
	/**
	 * The radius of the corner of the dialog content, also used as its
	 * padding, in dp.
	 */
	private int cornerRadiusDp = 10;
	/**
	 * margins,top/bottom/left/right
	 */
	private int marginDp = 10;

	/**
	 * The container
	 */
	private FrameLayout contentFrame;
	/**
	 * The rounded, padded frame holding the ads view.
	 */
	private FrameLayout contentLayout;
	/**
	 * The view provides the ads show.
	 */
	private View contentView = null;
	/**
	 * the current layout mode.
	 */
	private int layoutMode = 0;

	/**
	 * The close button
	 */
	private Button closeButton;

	/**
	 * Create the <code>Dialog</code> with the default theme.
	 * 
	 * @param context
	 *            the container of the dialog.Cannot be null.
	 */
	public AdPopupDialog( final Context context )
	{
		// Delegates to the two-argument constructor. Any theme above zero is applied to the
		// context.
		this( context, android.R.style.Theme_Translucent );
	}

	/**
	 * Create the <code>Dialog</code>,use he theme you passed in.
	 * 
	 * @param context
	 *            the container of the dialog.Cannot be null.
	 * @param theme
	 *            the theme to use for this dialog.
	 */
	public AdPopupDialog( final Context context, final int theme )
	{
		super( context );
		this.context = context;
		// Full-screen state is read once here. It decides the fullscreen flag and the later height
		// calculation.
		fullScreen = ResourceUtils.isFullScreen( this.context );
		applyWindowStyle( theme, fullScreen );
	}

	/**
	 * It will make the dialog windows fill the screen and center its
	 * content.
	 */
	private void applyWindowStyle( final int theme, final boolean fullscreen )
	{
		final Window window = getWindow( );
		// hidden title bar
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		Logger.debug( "isFullScreen = " + fullscreen );
		// hidden statusbar
		if ( fullScreen )
		{
			window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN );
		}

		// A theme of zero or less leaves the context theme unchanged.
		if ( theme > 0 )
		{
			getContext( ).setTheme( theme );
		}

		// set default style
		WindowManager.LayoutParams params = window.getAttributes( );
		// The window fills its parent with no margins, so the content frame alone decides the
		// visible area.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		params.horizontalMargin = 0;
		params.verticalMargin = 0;
		params.horizontalWeight = 1;
		params.verticalWeight = 1;
		params.alpha = 1;
		window.setAttributes( params );

		window.setBackgroundDrawable( null );
		// A background equal to the unset marker falls back to the static default.
		window.setBackgroundDrawable( new ColorDrawable( backgroundColor == unsetColor ? defaultBackground
				: backgroundColor ) );
	}

	/**
	 * Set the default color of the tint,the default color is #AF333333.
	 * 
	 * @param color
	 *            to be
	 * @hide
	 */
	protected static void setDefaultColor( final int color )
	{
		// Static, so it affects every dialog whose layout is built afterwards.
		defaultColor = color;
	}

	/**
	 * Set the default background color of the dialog window, the default is
	 * transparent.
	 * 
	 * @param color
	 * @hide
	 */
	protected static void setDefaultBackground( final int color )
	{
		defaultBackground = color;
	}

	/**
	 * * Set the tint color of the dialog.
	 * 
	 * @param color
	 */
	protected void setTintColor( final int color )
	{
		tintColor = color;
	}

	/**
	 * * Set the background color of the dialog.if you don't pass one,the
	 * default background is used.
	 * 
	 * @param color
	 */
	protected void setBackgroundColor( final int color )
	{
		backgroundColor = color;
		getWindow( ).setBackgroundDrawable( new ColorDrawable( color ) );
	}

	/**
	 * Build the frames holding the content and the close button.
	 */
	private void buildLayout( )
	{
		// Builds a full-size frame holding a centered wrap frame. That frame holds the padded,
		// rounded content frame and the close button, which sits over the top-right margin.
		final FrameLayout fl = new FrameLayout( context );
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
		lp.gravity = Gravity.CENTER;
		fl.setLayoutParams( lp );
		contentFrame = fl;

		final FrameLayout fl2 = new FrameLayout( context );
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		lp2.gravity = Gravity.CENTER;
		fl2.setLayoutParams( lp2 );
		contentFrame.addView( fl2 );

		final FrameLayout fl3 = new FrameLayout( context );
		fl2.addView( fl3 );

		// Padding equals the corner radius, so content stays clear of the rounded corners.
		final int pad = ResourceUtils.scaleDp( cornerRadiusDp );
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		lp3.topMargin = ResourceUtils.scaleDp( marginDp );
		lp3.bottomMargin = ResourceUtils.scaleDp( marginDp );
		lp3.leftMargin = ResourceUtils.scaleDp( marginDp );
		lp3.rightMargin = ResourceUtils.scaleDp( marginDp );
		lp3.gravity = Gravity.CENTER;
		fl3.setLayoutParams( lp3 );
		fl3.setPadding( pad, pad, pad, pad );

		// The same color at both ends gives a flat fill.
		final int realColor = tintColor == unsetColor ? defaultColor
				: tintColor;
		final GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { realColor, realColor } );
		drawable.setCornerRadius( ResourceUtils.scaleDp( cornerRadiusDp ) );
		fl3.setBackgroundDrawable( drawable );
		contentLayout = fl3;

		final Button closeButton = createCloseButton( context, false );
		fl2.addView( closeButton );
		// Invisible rather than gone, so the button keeps its space until the controller reveals
		// it.
		closeButton.setVisibility( View.INVISIBLE );
		closeButton.setOnClickListener( new DismissOnClickListener( this ) );
		this.closeButton = closeButton;
	}

	/**
	 * Create the close button, placed at the top right corner.
	 */
	protected static Button createCloseButton( final Context context,
			final boolean small )
	{
		final Button button = new Button( context );
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT );
		// small selects the smaller 26dp button. The padding is 10dp either way.
		lp.width = ResourceUtils.scaleDp( small ? 26 : 35 );
		lp.height = ResourceUtils.scaleDp( small ? 26 : 35 );
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		button.setLayoutParams( lp );
		final int off = ResourceUtils.scaleDp( 10 );
		button.setPadding( off, off, off, off );

		final Drawable closeDrawable = ResourceUtils.loadDrawable( context,
				"ssjj_btn_close.png" );
		final Drawable pressedDrawable = ResourceUtils.loadDrawable( context,
				"ssjj_btn_close_pressed.png" );

		button.setVisibility( View.GONE );
		// Pressed-state images are used only when both load. Otherwise the button has no
		// background and styled text.
		if ( closeDrawable != null && pressedDrawable != null )
		{
			button.setText( "" );
			button.setBackgroundDrawable( ResourceUtils.createPressedDrawable(
					closeDrawable, pressedDrawable ) );
		}
		else
		{
			button.setBackgroundDrawable( null );
			button.setTextSize( TypedValue.COMPLEX_UNIT_PX,
					ResourceUtils.scaleDp( 12 ) );
			button.setTextColor( 0xEF663333 );
		}
		return button;
	}

	/**
	 * Calculate the size of the dialog layout,put the ads view into it.
	 */
	@Override
	public void setContentView( final View view )
	{
		// Sizing must run before buildLayout, since modes 1 and 3 zero the radius and margin that
		// buildLayout reads.
		applySizeToContent( view );
		buildLayout( );

		// A view can have only one parent, so it is detached before being added here.
		final ViewParent parent = view.getParent( );
		if ( parent != null && parent instanceof ViewGroup )
		{
			( (ViewGroup) parent ).removeView( view );
		}
		contentView = view;
		contentLayout.removeAllViews( );
		contentLayout.addView( view );
		super.setContentView( contentFrame );
	}

	/**
	 * Set the layout mode of the dialog windows.
	 * 
	 * @param mode
	 *            0 keeps the view size, 1, 2 and 3 size the view to the
	 *            screen
	 */
	public void setLayoutMode( final int mode )
	{
		layoutMode = mode;
	}

	/**
	 * Size the view to the screen according to the layout mode.
	 * 
	 * @param view
	 */
	@SuppressWarnings( "deprecation" )
	private void applySizeToContent( final View view )
	{
		// Mode 0 leaves the view's own layout params untouched.
		if ( layoutMode == 0 )
			return;
		DisplayMetrics dm = context.getResources( ).getDisplayMetrics( );
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		// When not full screen, the visible frame's top offset (the status bar) is removed from
		// the height.
		if ( !fullScreen && context instanceof Activity )
		{
			Rect r = new Rect( );
			( (Activity) context ).getWindow( ).getDecorView( )
					.getWindowVisibleDisplayFrame( r );
			screenH -= r.top;
		}
		// Existing params must be FrameLayout params, or this cast throws.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams( );
		if ( lp == null )
		{
			lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT );
		}
		// the cases fall through on purpose
		switch ( layoutMode )
		{
			// Mode 1 drops radius and margin, mode 3 only the margin, mode 2 keeps both. If
			// scaleDp(10) is 20px, mode 2 removes (20+20)*2 = 80px from each side length.
			case 1:
				cornerRadiusDp = 0;
			case 3:
				marginDp = 0;
			case 2:
				int offset = ( ResourceUtils.scaleDp( marginDp ) + ResourceUtils
						.scaleDp( cornerRadiusDp ) ) * 2;
				lp.width = screenW - offset;
				lp.height = screenH - offset;
		}
		view.setLayoutParams( lp );
	}

	/**
	 * Returns the view currently shown in the dialog.
	 */
	public View getContentView( )
	{
		return contentView;
	}

	/**
	 * Remove all the subViews of the dialog windows.
	 */
	public void clearContent( )
	{
		// The frames and close button stay; only the hosted view is removed.
		contentLayout.removeAllViews( );
	}

	/**
	 * Get the close button.
	 */
	public Button getCloseButton( )
	{
		return closeButton;
	}

	/**
	 * Shows the dialog.
	 */
	public void showPopup( )
	{
		show( );
	}
}
