/*
 * Robolectric tests drive the input method service through its keypad view into a real EditText,
 * checking key labels, multi-tap composing, capitalization holds, mode cycling, the key-1 enter
 * behaviour and repeating backspace. Setup creates the service and its input view, then start()
 * binds the field's connection the way focus would. Tests then tap or hold keys and advance the
 * paused main looper to fire timeouts. Assertions read the EditText's own Editable, so the
 * service's edits and composing spans are seen directly.
 */
package vip.thatiam.nanopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import app.keypad.KeypadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialpadInputMethodServiceTest {
    private DialpadInputMethodService service;
    private KeypadView keypad;
    private EditText edit;

    /**
     * The service must exist before onCreateInputView, and the EditText uses it as context.
     * Starting with a plain text field makes each test begin in letter mode.
     */
    @Before public void open() throws Exception {
        service = Robolectric.setupService(DialpadInputMethodService.class);
        keypad = (KeypadView) service.onCreateInputView();
        edit = new EditText(service);
        start(InputType.TYPE_CLASS_TEXT, false);
    }

    /** Hands the service the editor's own connection, as the system does when a field gains focus. */
    private void start(int inputType, boolean refuseComposing) throws Exception {
        edit.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        InputConnection connection = edit.onCreateInputConnection(info);
        // doStartInput is not public on InputMethodService, so reflection is the only way to call
        // it from here.
        Method doStartInput = InputMethodService.class.getDeclaredMethod(
            "doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        // The anonymous wrapper passes every call through except setComposingText, which reports
        // failure, so the service has to fall back to committing text.
        doStartInput.invoke(service, !refuseComposing ? connection : new InputConnectionWrapper(connection, true) {
            @Override public boolean setComposingText(CharSequence text, int position) { return false; }
        }, info, false);
    }

    /**
     * Key indices follow keyViews order: 0 to 9 are the digit keys, 10 is '*' and 11 is '#', as
     * the label checks show.
     */
    private void tap(int... keys) { for (int key : keys) keypad.keyViews[key].performClick(); }
    private void hold(int key) { keypad.keyViews[key].performLongClick(); }
    /**
     * idleFor moves the paused looper's clock forward and runs delayed callbacks that fall due, so
     * timeouts are tested without real waiting.
     */
    private void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    private String text() { return edit.getText().toString(); }
    private String label(int key) { return keypad.keyViews[key].getText().toString(); }
    /**
     * getComposingSpanStart returns a negative value when the Editable has no composing region.
     */
    private boolean composing() { return BaseInputConnection.getComposingSpanStart(edit.getText()) >= 0; }

    /**
     * A bare touch event goes straight to repeatKey, bypassing click handling, so press and
     * release can be timed separately.
     */
    private void touchDelete(int action) {
        long now = SystemClock.uptimeMillis();
        keypad.repeatKey.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test public void keypadOpensInModeOfField() throws Exception {
        assertEquals(12, keypad.getChildCount());
        assertEquals(3, keypad.getColumnCount());
        assertEquals(4, keypad.getRowCount());
        assertEquals("2\nabc", label(2));
        assertEquals("*\nNUMBERS", label(10));
        assertEquals("1\nHOLD ENTER", label(1));
        assertEquals("#\nBACKSPACE", label(11));
        // Each non-text class is started right after a text field, so the label check proves the
        // mode is set on every start and not left over.
        for (int type : new int[] {InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                InputType.TYPE_CLASS_DATETIME, InputType.TYPE_CLASS_PHONE}) {
            start(InputType.TYPE_CLASS_TEXT, false);
            assertEquals("2\nabc", label(2));
            start(type, false);
            assertEquals("2\n", label(2));
            assertEquals("*\nSYMBOLS", label(10));
        }
    }

    /**
     * Five taps on 7 run through its four letters and wrap back to 'p'. The character stays
     * composing through 849 ms and is fixed at 850 ms. The next tap then starts a new character.
     */
    @Test public void multiTapComposesThenFixesAfterTimeout() {
        tap(7, 7, 7, 7, 7);
        assertEquals("p", text());
        assertTrue(composing());
        idle(849);
        assertTrue(composing());
        idle(1);
        assertEquals("p", text());
        assertFalse(composing());
        tap(7);
        assertEquals("pp", text());
    }

    /**
     * Taps 2,2 compose 'b'; tapping 3 fixes it and composes 'd', and another 3 turns that into
     * 'e'. Moving the cursor to 0 fixes 'e', so the next 3 inserts a fresh 'd' in front.
     */
    @Test public void anotherKeyOrCursorMoveFixesCharacter() {
        tap(2, 2, 3);
        assertEquals("bd", text());
        tap(3);
        assertEquals("be", text());
        edit.setSelection(0);
        service.onUpdateSelection(2, 2, 0, 0, 1, 2);
        assertFalse(composing());
        tap(3);
        assertEquals("dbe", text());
        // The cursor at the end of the composing region keeps the character armed.
        service.onUpdateSelection(1, 1, 1, 1, 0, 1);
        tap(3);
        assertEquals("ebe", text());
    }

    /**
     * With composing refused there is no in-place cycling. Each tap commits its key's first
     * letter: 2,2,9 gives "aaw".
     */
    @Test public void editorRefusingComposingGetsCommittedCharacters() throws Exception {
        start(InputType.TYPE_CLASS_TEXT, true);
        tap(2, 2, 9);
        assertEquals("aaw", text());
        assertFalse(composing());
    }

    /**
     * Holding a letter key arms a single capital. The labels show "Abc" until one character is
     * typed, then revert. Two long presses on the keypad itself lock capitals, 0 types a space,
     * and holding 0 goes back to lower case.
     */
    @Test public void holdsCycleCapitalization() {
        hold(5);
        assertEquals("2\nAbc", label(2));
        tap(2, 2);
        assertEquals("B", text());
        assertEquals("2\nabc", label(2));
        tap(3);
        assertEquals("Bd", text());
        keypad.performLongClick();
        keypad.performLongClick();
        assertEquals("9\nWXYZ", label(9));
        tap(9, 0, 9);
        assertEquals("BdW W", text());
        hold(0);
        assertEquals("9\nwxyz", label(9));
    }

    /**
     * Two star taps leave the label at LETTERS, the mode the next tap would pick. Holding star
     * jumps straight to letters and arms a capital.
     */
    @Test public void holdReturnsToLettersFromOtherModes() {
        tap(10, 10);
        assertEquals("*\nLETTERS", label(10));
        hold(10);
        assertEquals("*\nNUMBERS", label(10));
        assertEquals("2\nAbc", label(2));
    }

    /**
     * In numbers mode digits are committed at once without composing. In symbols mode, three taps
     * on 2 give '!', 0 gives a space and five taps on 9 give ':'.
     */
    @Test public void starCyclesNumbersSymbolsLetters() {
        tap(10);
        assertEquals("0\n", label(0));
        tap(2, 2, 0, 9);
        assertEquals("2209", text());
        assertFalse(composing());
        tap(10);
        assertEquals("2\n.,!?", label(2));
        assertEquals("0\nSPACE", label(0));
        tap(2, 2, 2, 0, 9, 9, 9, 9, 9);
        assertEquals("2209! :", text());
        tap(10);
        assertEquals("2\nabc", label(2));
        tap(0);
        assertEquals("2209! : ", text());
    }

    /**
     * In a multi-line field holding 1 inserts a newline. In a single-line field with
     * IME_ACTION_SEND it runs the editor action and leaves the text unchanged.
     */
    @Test public void keyOneTypesOneAndHoldRunsEditorAction() throws Exception {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
        tap(1);
        assertEquals("1", text());
        hold(1);
        assertEquals("1\n", text());
        // A one-element array lets the lambda record the action id.
        int[] action = {0};
        // The options are set before start() so the new EditorInfo carries them.
        edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        edit.setOnEditorActionListener((view, id, event) -> { action[0] = id; return true; });
        start(InputType.TYPE_CLASS_TEXT, false);
        hold(1);
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
        assertEquals("1\n", text());
    }

    /**
     * The composing 'a' from tap(2) is deleted the moment # goes down. Repeats follow after 420
     * ms, then every 65 ms, and stop on release. A press with a selection deletes the whole range
     * once: "abcde" minus "bcd" leaves "ae".
     */
    @Test public void hashDeletesAndRepeatsWhileHeld() {
        edit.append("abcdefg");
        edit.setSelection(7);
        tap(2);
        touchDelete(MotionEvent.ACTION_DOWN);
        assertEquals("abcdefg", text());
        idle(419);
        assertEquals("abcdefg", text());
        idle(1);
        assertEquals("abcdef", text());
        idle(65);
        assertEquals("abcde", text());
        touchDelete(MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals("abcde", text());
        edit.setSelection(1, 4);
        touchDelete(MotionEvent.ACTION_DOWN);
        touchDelete(MotionEvent.ACTION_UP);
        assertEquals("ae", text());
    }
}
