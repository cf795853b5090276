/*
 * Routes long presses to the service. Kind 0, used for the keypad background, always cycles
 * capitalization, while any other kind reads the key number from the view's Integer tag.
 */
package app.keypad;

import android.view.View;

import vip.thatiam.nanopad.DialpadInputMethodService;

/** Adapts DialpadInputMethodService's existing command methods to OnLongClickListener. */
public final class LongPressListener implements View.OnLongClickListener {
    public final int kind;
    public final DialpadInputMethodService service;

    public LongPressListener(DialpadInputMethodService service, int kind) { this.kind = kind; this.service = service; }

    @Override public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                service.onCaseHold();
                // Returning true consumes the long press, so no click follows it.
                return true;
            default: {
                int key = (Integer) v.getTag();
                // Holding key 1 sends Enter; holding any other tagged key cycles capitalization.
                if (key == 1) service.onEnterHold();
                else service.onCaseHold();
                return true;
            }
        }
    }
}
