/*
 * EditText subclass with only the inflation constructor, so it can be created from layouts but not
 * from a context alone.
 */
package com.calterio.wengweng.widget.messageInput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text box of the reply screen; MessageInputLayout / PublishInputLayout insert faces and
 * mentions into it as into any EditText.
 */
public class WengEditText extends EditText {

    public WengEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
