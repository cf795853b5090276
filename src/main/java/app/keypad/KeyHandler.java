/*
 * Commands the keypad sends to the input service: taps by key number, holds and delete.
 */
package app.keypad;

public interface KeyHandler {
    void onTap(int key);
    void onCaseHold();
    void onEnterHold();
    void onDelete();
}
