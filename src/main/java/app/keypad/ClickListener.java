/*
 * Routes clicks by kind. Kind 0 opens the system input method settings and kind 1 shows the input
 * method picker, both needing a SetupActivity host. Any other kind needs the input service as host
 * and passes the view's Integer tag to onTap.
 */
package app.keypad;

import android.content.ContextWrapper;
import android.view.View;

import vip.thatiam.nanopad.DialpadInputMethodService;
import vip.thatiam.nanopad.SetupActivity;

/** Adapts SetupActivity and DialpadInputMethodService command methods to OnClickListener. */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final ContextWrapper host;

    public ClickListener(ContextWrapper host, int kind) { this.kind = kind; this.host = host; }

    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: SetupActivity.openImeSettings((SetupActivity) host, v); break;
            case 1: SetupActivity.showImePicker((SetupActivity) host, v); break;
            default:
                ((DialpadInputMethodService) host).onTap((Integer) v.getTag());
                break;
        }
    }
}
