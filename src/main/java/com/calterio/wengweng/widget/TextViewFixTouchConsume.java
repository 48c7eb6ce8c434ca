/*
 * Makes links inside a TextView clickable without swallowing taps on the rest of the text. On each
 * down or up, the nested movement method looks for a ClickableSpan under the finger and, if it
 * finds one, sets the view's flag. The view's onTouchEvent then reports the event handled only
 * when that flag is set, so any other touch falls back to the parent row.
 */
package com.calterio.wengweng.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links take taps while every other tap goes on to the view underneath (the list
 * row): a touch counts as handled only when it hit a link. Needs LocalLinkMovementMethod.
 */
public class TextViewFixTouchConsume extends TextView {

    private boolean mLinkHit;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on every event, because super.onTouchEvent runs the movement method, and that sets
        // the flag again only if this event hit a link.
        mLinkHit = false;
        super.onTouchEvent(event);
        // Returning false on ACTION_DOWN hands the rest of the gesture to the parent, so the
        // matching up only comes back here when the down landed on a link.
        return mLinkHit;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Moves and other actions go straight to Touch, which scrolls the text, because links
            // react only to down and up.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }
            // Converts the touch point from view to layout coordinates by removing the padding and
            // adding the current scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            ClickableSpan[] links = new ClickableSpan[0];
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                links = buffer.getSpans(offset, offset, ClickableSpan.class);
            }
            // No link is under the finger, so this drops any highlight left from the down and
            // reports the touch unhandled.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // A down only highlights the link by selecting its text range, and the click fires on
            // the up.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof TextViewFixTouchConsume) {
                ((TextViewFixTouchConsume) widget).mLinkHit = true;
            }
            return true;
        }
    }
}
