/*
 * Wraps one of two service commands as a Runnable so it can be posted to a Handler or run by a
 * key: kind 0 fixes the pending multi-tap character, and any other kind deletes.
 */
package app.keypad;

import vip.thatiam.nanopad.DialpadInputMethodService;

/** Adapts DialpadInputMethodService's existing command methods to Runnable. */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final DialpadInputMethodService service;

    public ServiceTask(DialpadInputMethodService service, int kind) { this.kind = kind; this.service = service; }

    @Override public final void run() {
        switch (kind) { case 0: DialpadInputMethodService.resetComposingState(service); break; default: service.onDelete(); break; }
    }
}
