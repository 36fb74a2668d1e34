/*
 * A button that reports being pressed and released to a PressListener through its own touch
 * listener, so a caller can tell how long it is held. The listener returns false for every event,
 * so normal click handling still works.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RepeatingButton extends android.support.v7.widget.AppCompatButton {

    /**
     * Null until set; touches made before then are not reported.
     */
    private PressListener pressListener;

    public RepeatingButton(Context context) {
        super(context);
        init();
    }

    public RepeatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RepeatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    public void init() {
        this.setLongClickable(true);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and UP are forwarded; a cancelled gesture ends as UP too. Returning false
                // lets normal click and long-click handling go on.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (null != RepeatingButton.this.pressListener) {
                        RepeatingButton.this.pressListener.onPressed(v, MotionEvent.ACTION_UP);
                    }
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (null != RepeatingButton.this.pressListener) {
                        RepeatingButton.this.pressListener.onPressed(v, MotionEvent.ACTION_DOWN);
                    }
                    return false;
                }
                // Moves and other actions are not forwarded.
                return false;
            }
        });
    }

    // Receives MotionEvent.ACTION_DOWN when the button is pressed and MotionEvent.ACTION_UP when released
    public interface PressListener{
        void onPressed(View view, int action);
    }
}
