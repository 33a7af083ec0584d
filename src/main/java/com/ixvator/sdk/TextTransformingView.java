/*
 * TextView that passes text through SsjjExitScreenManager.appendNewlines on every call that
 * reaches setText(CharSequence, BufferType), before the text is stored.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.widget.TextView;
import android.widget.TextView.BufferType;

final class TextTransformingView extends TextView
{

    TextTransformingView(Context context)
    {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(SsjjExitScreenManager.appendNewlines(text), type);
    }
}
