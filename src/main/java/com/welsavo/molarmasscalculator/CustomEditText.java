/*
 * An EditText that empties itself when a touch is released over its right-hand compound drawable.
 * setCompoundDrawables records the drawable, and onTouchEvent hit-tests each ACTION_UP against it
 * before passing the event on to the superclass.
 */
package com.welsavo.molarmasscalculator;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    /**
     * Set only when a non-null right drawable is passed in, so a later call with a null right
     * drawable leaves the old one here.
     */
    private Drawable endDrawable;
    /**
     * Refreshed from the drawable on every release, so the hit test uses its current size.
     */
    private Rect endDrawableBounds;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void finalize() throws Throwable {
        endDrawable = null;
        endDrawableBounds = null;
        super.finalize ();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(endDrawable != null) {
                    endDrawableBounds = endDrawable.getBounds();
                    int x = (int) event.getX(), y = (int) event.getY();
                    // The target is a vertical strip at the right edge, inside the padding. For
                    // example, with width 500, drawable width 48 and right padding 16, releases
                    // with x from 452 to 484 clear the text.
                    if (x >= (this.getWidth() - endDrawableBounds.width()) && x <= (this.getWidth() - this.getPaddingRight())
                            && y >= this.getPaddingTop() && y <= (this.getHeight() - this.getPaddingBottom()))
                    {
                        //clear text
                        this.setText("");
                        // The event is rewritten as a cancel before the superclass sees it, so the
                        // release ends as an aborted gesture and not as a completed tap.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        // A null right drawable does not reset the remembered one.
        if (right != null) {
            endDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
