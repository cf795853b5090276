/*
 * Runs the repeat key's action and reschedules itself every 65 ms for as long as the owner's
 * pressed flag stays set.
 */
package app.keypad;

/** Repeats the key action while the repeat key stays pressed. */
public final class RepeatTask implements Runnable {
    public final RepeatKeyButton owner;

    public RepeatTask(RepeatKeyButton owner) { this.owner = owner; }

    @Override public final void run() {
        // pressed is checked again after the action, so a release during it stops any further
        // posting.
        if (owner.pressed) { owner.keyAction.run(); if (owner.pressed) owner.handler.postDelayed(this, 65L); }
    }
}
