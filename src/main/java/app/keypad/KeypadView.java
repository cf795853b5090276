/*
 * Lays out twelve keys in a three-column, four-row grid and keeps their two-line labels in step
 * with the shared TapState. The constructor wires each numbered key to the service through click
 * and long-press listeners, and wires # as a repeating delete button. Labels are never refreshed
 * on their own: the service must assign state and call relabel after every mode or case change.
 */
package app.keypad;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.GridLayout;

import vip.thatiam.nanopad.DialpadInputMethodService;

/**
 * A 3x4 dial-pad grid of keys whose labels follow the shared tap state.
 */
public final class KeypadView extends GridLayout {
    /**
     * Indexed by logical key number (0-9, 10 for *, 11 for #), not by grid position.
     */
    public final KeyButton[] keyViews = new KeyButton[12];
    public TapState state;
    /**
     * The # key, kept so the service can cancel a running repeat.
     */
    public RepeatKeyButton repeatKey;

    public KeypadView(DialpadInputMethodService context, DialpadInputMethodService input) {
        super(context);
        int night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean dark = night == Configuration.UI_MODE_NIGHT_YES;
        // Dark mode draws light gray text (205) on dark keys (42); light mode reverses this with
        // 45 on 210. The third gray is passed on as the ripple color.
        int textGray = dark ? 205 : 45, keyGray = dark ? 42 : 210, rippleGray = dark ? 110 : 115;
        int foreground = Color.rgb(textGray, textGray, textGray), background = Color.rgb(keyGray, keyGray, keyGray);
        int ripple = Color.rgb(rippleGray, rippleGray, rippleGray);
        // Landscape keys are 48 dp tall instead of 72 dp, so the four rows take less screen
        // height.
        int keyHeight = dp(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 48 : 72);
        setColumnCount(3);
        setRowCount(4);
        setPadding(dp(2), dp(2), dp(2), dp(2));
        setBackground(new ColorDrawable(background));
        setClickable(true);
        setLongClickable(true);
        setContentDescription("Nanopad. Hold the background to change capitalization.");
        setOnLongClickListener(new LongPressListener(input, 0));
        // Maps grid positions to logical keys, so the bottom row reads *, 0, # as on a phone dial
        // pad.
        int[] visualOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 11};
        for (int position = 0; position < visualOrder.length; position++) {
            int logicalKey = visualOrder[position];
            final KeyButton button;
            // The # key gets no tag and no listeners; its RepeatKeyButton runs onDelete on press
            // and while it is held.
            if (logicalKey == 11) { RepeatKeyButton repeat = new RepeatKeyButton(context, foreground, background, ripple, new ServiceTask(input, 1)); button = repeat; repeatKey = repeat; } else {
                button = new KeyButton(context, foreground, background, ripple);
                button.setTag(logicalKey);
                button.setOnClickListener(new ClickListener(input, 2));
                button.setOnLongClickListener(new LongPressListener(input, 1));
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(position / 3), GridLayout.spec(position % 3, 1f));
            params.width = 0;
            params.height = keyHeight;
            params.setMargins(dp(2), dp(2), dp(2), dp(2));
            addView(button, params);
            keyViews[logicalKey] = button;
        }
    }

    /**
     * Rounds dp to pixels: 72 dp at density 2.75 gives 198 px.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    public final void relabel() {
        // Nothing is labelled until the service assigns state.
        if (state == null) return;
        // Cases follow inputMode minus one: 0 is letters, 1 is numbers and 2 is symbols. The *
        // subtitle names the mode that the next * tap switches to.
        switch (IndexUtil.zeroBasedIndex(state.inputMode)) {
            case 2:
                // Symbol mode shows each key's four marks; holding here also returns to letters,
                // so the descriptions say so.
                for (int key = 2; key <= 9; key++) {
                    String text = state.displayText(key);
                    setKeyLabel(key, String.valueOf(key), text,
                        key + ", " + text + ". Tap repeatedly to cycle. Hold to change capitalization and open letters.");
                }
                setKeyLabel(10, "*", "LETTERS", "Open letters. Hold to change capitalization.");
                setKeyLabel(0, "0", "SPACE", "Space. Hold to change capitalization and open letters.");
                break;
            case 1:
                // Number mode shows bare digits with no subtitle.
                for (int key = 2; key <= 9; key++) {
                    setKeyLabel(key, String.valueOf(key), "", key + ". Hold to change capitalization and open letters.");
                }
                setKeyLabel(10, "*", "SYMBOLS", "Open symbols. Hold to change capitalization and open letters.");
                setKeyLabel(0, "0", "", "Zero. Hold to change capitalization and open letters.");
                break;
            case 0:
                for (int key = 2; key <= 9; key++) {
                    String text = state.displayText(key);
                    setKeyLabel(key, String.valueOf(key), text,
                        key + ", " + text + ". Tap repeatedly to cycle. Hold to change capitalization.");
                }
                setKeyLabel(10, "*", "NUMBERS", "Open numbers. Hold to change capitalization.");
                setKeyLabel(0, "0", "SPACE", "Space. Hold to change capitalization.");
                break;
        }
        // Keys 1 and # keep the same label in every mode.
        setKeyLabel(1, "1", "HOLD ENTER", "One. Hold for Enter.");
        setKeyLabel(11, "#", "BACKSPACE", "Backspace. Hold to repeat.");
    }

    public final void setKeyLabel(int key, String top, String subtitle, String description) {
        KeyButton button = keyViews[key];
        // For top 2 and subtitle abc the text is 2, a newline, then abc. The large bold spans
        // cover 0 to 1 and the small span covers 2 to 5.
        String fullText = top + '\n' + subtitle;
        SpannableString label = new SpannableString(fullText);
        label.setSpan(new RelativeSizeSpan(1.45f), 0, top.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, top.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setSpan(new RelativeSizeSpan(0.78f), top.length() + 1, fullText.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(label);
        // Screen readers announce this description instead of the spanned label.
        button.setContentDescription(description);
    }
}
