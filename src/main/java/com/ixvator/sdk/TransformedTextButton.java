package com.ixvator.sdk;

import android.content.Context;
import android.widget.Button;

/**
 * A button whose text passes through SsjjExitScreenManager before it is set.
 * 
 */
final class TransformedTextButton extends Button
{
	TransformedTextButton( final Context context )
	{
		super( context );
	}

	@Override
	public void setText( final CharSequence text, final BufferType type )
	{
		super.setText( SsjjExitScreenManager.appendNewlines( text ), type );
	}
}
