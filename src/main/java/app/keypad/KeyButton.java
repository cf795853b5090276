/*
 * Builds one dial-pad key as a centered, clickable TextView drawn over a rounded, stroked shape
 * inside a ripple. Both the ordinary keys and the repeating # key of the keypad are made this way.
 */
package app.keypad;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.widget.TextView;

import vip.thatiam.nanopad.DialpadInputMethodService;

/** A bordered, rounded key with a ripple background. */
public class KeyButton extends TextView {
    public KeyButton(DialpadInputMethodService context, int foreground, int background, int overlay) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(foreground);
        setTextSize(16);
        setTypeface(Typeface.create("sans", Typeface.NORMAL));
        setIncludeFontPadding(false);
        setClickable(true);
        setFocusable(true);
        // Click sounds are off; the keypad and service trigger haptic feedback for taps instead.
        setSoundEffectsEnabled(false);
        setPadding(2, 3, 2, 3);
        GradientDrawable base = new GradientDrawable();
        base.setColor(background);
        // Stroke width and corner radius are converted from dp to pixels: at density 2.0 the
        // border is 2 px wide and the corners are 6 px.
        base.setStroke(Math.round(1 * getResources().getDisplayMetrics().density), foreground);
        base.setCornerRadius(Math.round(3 * getResources().getDisplayMetrics().density));
        // The overlay color tints the ripple; with a null mask the ripple is clipped to the base
        // shape.
        setBackground(new RippleDrawable(ColorStateList.valueOf(overlay), base, null));
    }
}
