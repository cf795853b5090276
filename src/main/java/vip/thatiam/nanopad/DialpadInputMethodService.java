/*
 * Runs a multi-tap dial-pad keyboard as an input method. Taps and holds come in from the keypad
 * through KeyHandler, become text on the current InputConnection, update the shared TapState and
 * trigger a relabel. A letter or symbol is shown as composing text, and commitComposition fixes it
 * 850 ms later unless another tap cycles or ends it. finishPending runs before other edits so that
 * a half-entered character is fixed first.
 */
package vip.thatiam.nanopad;

import app.keypad.IndexUtil;
import app.keypad.KeyHandler;
import app.keypad.KeypadView;
import app.keypad.ServiceTask;
import app.keypad.TapState;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

public final class DialpadInputMethodService extends InputMethodService implements KeyHandler {
    private final TapState state = new TapState();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted after each composing character; when it runs, it fixes the character and resets the
     * tap sequence.
     */
    private final Runnable commitComposition;
    private KeypadView keyboardView;

    { state.inputMode = 1; state.caseMode = 1; state.lastKey = -1; commitComposition = new ServiceTask(this, 0); }

    @Override
    public View onCreateInputView() {
        cancelTransientInput();
        keyboardView = new KeypadView(this, this);
        keyboardView.state = state;
        keyboardView.relabel();
        return keyboardView;
    }

    @Override public boolean onEvaluateFullscreenMode() { return false; }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        finishPending();
        cancelTransientInput();
        // Number, date-time and phone fields start in numbers mode and all others in letters;
        // casing always restarts lowercase.
        state.inputMode = editorInfo != null && isNumberField(editorInfo.inputType) ? 2 : 1;
        state.caseMode = 1;
        state.reset();
        if (keyboardView != null) { keyboardView.state = state; keyboardView.relabel(); }
    }

    @Override
    public void onTap(int key) {
        haptic();
        if (key == 1) { finishPending(); commitText("1"); return; }
        if (key == 10) {
            finishPending();
            state.reset();
            // The * key cycles inputMode 1 to 2, 2 to 3 and 3 to 1.
            switch (IndexUtil.zeroBasedIndex(state.inputMode)) {
                case 0:
                    state.inputMode = 2;
                    break;
                case 1:
                    state.inputMode = 3;
                    break;
                case 2:
                    state.inputMode = 1;
                    break;
            }
            refresh();
            return;
        }
        // mode is inputMode minus one. Numbers (1) commit digits directly, symbols (2) fall
        // through to the multi-tap path like letters, and anything else is dropped.
        int mode = IndexUtil.zeroBasedIndex(state.inputMode);
        if (mode != 0) {
            if (mode == 1) { handleNumberTap(key); return; }
            if (mode != 2) return;
        }
        if (key == 0) { finishPending(); commitText(" "); return; }
        handleCharacterTap(key);
    }

    @Override
    public void onCaseHold() {
        haptic();
        finishPending();
        state.reset();
        // A hold always returns to letters, then cycles caseMode 1 to 2, 2 to 3 and 3 to 1.
        state.inputMode = 1;
        switch (IndexUtil.zeroBasedIndex(state.caseMode)) {
            case 0:
                state.caseMode = 2;
                break;
            case 1:
                state.caseMode = 3;
                break;
            case 2:
                state.caseMode = 1;
                break;
        }
        refresh();
    }

    @Override
    public void onEnterHold() { haptic(); sendEnter(); }

    @Override
    public void onDelete() { backspace(); }

    private void haptic() { if (keyboardView != null) keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }

    private void refresh() { if (keyboardView != null) keyboardView.relabel(); }

    private void handleNumberTap(int key) {
        finishPending();
        if (key >= 0 && key <= 9) commitText(String.valueOf(key));
    }

    private void handleCharacterTap(int key) {
        InputConnection input = getCurrentInputConnection();
        if (input == null || key < 2 || key > 9) return;
        int before = state.caseMode;
        long now = SystemClock.uptimeMillis();
        String characters = state.keysFor(key);
        if (state.inputMode == 2 || key < 2 || key > 9) throw new IllegalArgumentException("Multi-tap entry requires letter or symbol mode and key 2 through 9");
        // A tap cycles only when the same key is armed and hit again within 850 ms; a negative
        // interval counts as a new sequence.
        boolean cycle = state.pending && state.lastKey == key &&
            now - state.lastTapMs >= 0L && now - state.lastTapMs <= 850L;
        // Wraps past the last character: cycling key 7 at index 3 (s) gives (3 + 1) % 4 = 0, back
        // to p.
        if (cycle) state.tapIndex = (state.tapIndex + 1) % characters.length();
        else {
            state.tapIndex = 0;
            // Casing is chosen once per sequence so cycling keeps it. Caps (2) drops back to
            // lowercase here, so only this character is capitalized.
            state.capitalize = state.inputMode == 1 && state.caseMode != 1;
            if (state.caseMode == 2) state.caseMode = 1;
        }
        state.lastKey = key;
        state.lastTapMs = now;
        state.pending = true;
        String text = String.valueOf(characters.charAt(state.tapIndex));
        if (state.capitalize) text = text.toUpperCase(Locale.ROOT);
        // A new key first fixes the previous key's composing character so it is not replaced.
        if (!cycle) input.finishComposingText();
        handler.removeCallbacks(commitComposition);
        if (input.setComposingText(text, 1)) {
            handler.postDelayed(commitComposition, 850L);
        } else {
            // If the editor rejects composing text, the character is committed directly. When
            // cycling, the earlier character is deleted first, and the sequence ends so the next
            // tap starts fresh.
            input.finishComposingText();
            if (cycle && !input.deleteSurroundingTextInCodePoints(1, 0)) sendKey(input, KeyEvent.KEYCODE_DEL);
            input.commitText(text, 1);
            state.reset();
        }
        // Relabels when Caps fell back to lowercase.
        if (before != state.caseMode) refresh();
    }

    private void commitText(String text) { InputConnection input = getCurrentInputConnection(); if (input != null) input.commitText(text, 1); }

    private void sendEnter() {
        finishPending();
        InputConnection input = getCurrentInputConnection();
        EditorInfo editor = getCurrentInputEditorInfo();
        if (input == null) return;
        int options = editor == null ? EditorInfo.IME_ACTION_NONE : editor.imeOptions;
        int action = options & EditorInfo.IME_MASK_ACTION;
        // A real editor action runs unless the field forbids it or none is set. Otherwise, or if
        // the action fails, an Enter key event is sent, and a newline is committed only if both
        // key events are rejected.
        if ((options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE ||
            action == EditorInfo.IME_ACTION_UNSPECIFIED || !input.performEditorAction(action)) {
            if (!sendKey(input, KeyEvent.KEYCODE_ENTER)) input.commitText("\n", 1);
        }
    }

    private void backspace() {
        finishPending();
        InputConnection input = getCurrentInputConnection();
        if (input == null) return;
        // With a selection, committing empty text replaces it; otherwise one code point before the
        // cursor is deleted. A DEL key event is the fallback in both cases.
        CharSequence selected = input.getSelectedText(0);
        if (selected != null && selected.length() > 0) {
            if (!input.commitText("", 1)) sendKey(input, KeyEvent.KEYCODE_DEL);
            return;
        }
        if (!input.deleteSurroundingTextInCodePoints(1, 0)) sendKey(input, KeyEvent.KEYCODE_DEL);
    }

    private void finishPending() {
        handler.removeCallbacks(commitComposition);
        // Read before reset clears it, so composing text is finished only when a character was
        // armed.
        boolean finish = state.pending;
        state.reset();
        InputConnection input = getCurrentInputConnection();
        if (finish && input != null) input.finishComposingText();
    }

    @Override public void onFinishInput() { finishPending(); cancelTransientInput(); super.onFinishInput(); }

    @Override public void onFinishInputView(boolean finishingInput) { finishPending(); cancelTransientInput(); super.onFinishInputView(finishingInput); }

    @Override public void onDestroy() { cancelTransientInput(); handler.removeCallbacksAndMessages(null); state.reset(); keyboardView = null; super.onDestroy(); }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
            candidatesStart, candidatesEnd);
        // Moving the cursor anywhere but the end of the composing region fixes the armed
        // character.
        if (state.pending && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) finishPending();
    }

    private static boolean isNumberField(int inputType) {
        // Only the class bits are compared, so variations and flags of these classes still count.
        int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        return inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_DATETIME ||
            inputClass == InputType.TYPE_CLASS_PHONE;
    }

    private static boolean sendKey(InputConnection input, int keyCode) {
        boolean down = input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // True if the editor accepted either the down or the up event.
        return down || up;
    }

    private void cancelTransientInput() {
        if (keyboardView != null && keyboardView.repeatKey != null) keyboardView.repeatKey.cancelPress();
    }

    /** Fixes the pending multi-tap character once its timeout has elapsed. */
    public static void resetComposingState(DialpadInputMethodService service) {
        // Static so the ServiceTask can reach the private state; clears the sequence, then
        // finishes composing.
        service.state.reset();
        InputConnection input = service.getCurrentInputConnection();
        if (input != null) input.finishComposingText();
    }
}
