/*
 * Turns a key into an auto-repeating button. A touch down runs the action once, then after 420 ms
 * hands off to a RepeatTask that repeats it until release, cancel or detachment. The pressed flag
 * and the handler's posted callbacks are the state shared by the task and cancelPress.
 */
package app.keypad;

import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import vip.thatiam.nanopad.DialpadInputMethodService;

public final class RepeatKeyButton extends KeyButton {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ServiceTask keyAction;
    public final RepeatTask repeater = new RepeatTask(this);
    public boolean pressed;

    public RepeatKeyButton(DialpadInputMethodService context, int foreground, int background,
                    int overlay, ServiceTask action) {
        super(context, foreground, background, overlay);
        keyAction = action;
    }

    @Override public final boolean performClick() {
        // Super runs first so click listeners and accessibility events fire; an accessibility
        // click therefore acts once, with no repeat.
        super.performClick();
        keyAction.run();
        return true;
    }

    @Override public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any leftover repeat first, so two posted repeaters never run at once.
                cancelPress();
                pressed = true;
                setPressed(true);
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                performClick();
                handler.postDelayed(repeater, 420L);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                cancelPress();
                return true;
        }
        // Other events, such as moves, are consumed too, so the gesture stays with this key.
        return true;
    }

    public final void cancelPress() {
        pressed = false;
        setPressed(false);
        handler.removeCallbacks(repeater);
    }

    /**
     * Stops repeating when the key leaves the window.
     */
    @Override public final void onDetachedFromWindow() { cancelPress(); super.onDetachedFromWindow(); }
}
