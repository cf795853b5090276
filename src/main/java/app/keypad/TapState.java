/*
 * Holds the keyboard's mode, casing and current multi-tap sequence. The input service mutates it,
 * and the keypad view reads it to relabel keys.
 */
package app.keypad;

import java.util.Locale;

/** Shared multi-tap cursor state for character entry. */
public final class TapState {
    /**
     * Indexed by key digit, so keys 0 and 1 have empty entries and carry no characters.
     */
    public static final String[] LETTER_KEYS =
        { "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
    public static final String[] SYMBOL_KEYS =
        { "", "", ".,!?", "@#_`", "$%^&", "*+-=", "()<>", "[]{}", "/\\|~", ":;\"'" };

    public int inputMode;        // 1=letters, 2=numbers, 3=symbols
    public int caseMode;         // 1=lowercase, 2=Caps, 3=ALL CAPS
    public boolean pending;      // composing text is currently armed
    public int lastKey;          // -1 when no character is armed
    public int tapIndex;
    public long lastTapMs;
    public boolean capitalize;   // casing chosen for this key press sequence

    /** Resets the transient tap sequence so the next key starts at its first character. */
    public void reset() { pending = false; lastKey = -1; tapIndex = 0; }

    /** Returns the editable character set for a physical key in the active input mode. */
    public String keysFor(int key) {
        // Numbers mode and keys outside 2 to 9 yield an empty string, so callers see nothing to
        // cycle.
        if (key < 2 || key > 9 || inputMode == 2) return "";
        return (inputMode == 3 ? SYMBOL_KEYS : LETTER_KEYS)[key];
    }

    /**
     * Returns the user-facing character set. The case mode is only applied in letter mode.
     */
    public String displayText(int key) {
        String raw = keysFor(key);
        // Symbol sets come back unchanged, whatever the case mode.
        if (raw.isEmpty() || inputMode != 1) return raw;
        // caseMode 1 leaves lowercase, 2 capitalizes only the first character and 3 upper-cases
        // everything; for key 2 these give abc, Abc and ABC.
        switch (IndexUtil.zeroBasedIndex(caseMode)) {
            case 1:
                return raw.substring(0, 1).toUpperCase(Locale.ROOT) + raw.substring(1);
            case 2:
                return raw.toUpperCase(Locale.ROOT);
            default:
                return raw;
        }
    }
}
