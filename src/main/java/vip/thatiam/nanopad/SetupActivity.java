/*
 * Shows a scrollable setup screen: a title, a short description, two buttons and usage
 * instructions. The buttons open the system input method settings and the input method picker
 * through ClickListener, whose static handlers take this activity as an explicit host. All views
 * are built in code inside a vertical LinearLayout.
 */
package vip.thatiam.nanopad;

import app.keypad.ClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class SetupActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Nanopad");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(24), dp(20), dp(24));

        TextView title = text("Nanopad", 28);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, 0, 0, dp(20));
        root.addView(title, matchWrap());

        root.addView(text("A lightweight 12-key Android input method. It has no network access, dictionary, suggestions, account, or typing history.", 18), matchWrap());

        Button enable = button("1. Enable keyboard");
        // Kind 0 makes the listener call openImeSettings with this activity; kind 1 below calls
        // showImePicker.
        enable.setOnClickListener(new ClickListener(this, 0));
        root.addView(enable, spacedButton());

        Button choose = button("2. Choose keyboard");
        choose.setOnClickListener(new ClickListener(this, 1));
        root.addView(choose, spacedButton());

        // The instructions mirror the service: the 850 ms commit timeout, the * mode cycle, and
        // the case cycle on hold.
        TextView body = text("Use\n\n"
            + "1: type 1; hold for Enter\n"
            + "2-9: tap repeatedly for letters\n"
            + "*: Letters -> Numbers -> Symbols -> Letters\n"
            + "Hold anywhere except 1 or #: abc -> Abc -> ABC -> abc\n"
            + "0: Space\n"
            + "#: Backspace; hold to repeat\n\n"
            + "Capitalization is shown by changing every letter label. Holding from Numbers or Symbols also returns to Letters in the selected case. In Symbols, keys 2-9 each contain exactly four punctuation marks. A character is fixed after 0.85 seconds or when another key is pressed. Numeric fields use direct digit entry.", 18);
        body.setPadding(0, dp(20), 0, 0);
        root.addView(body, matchWrap());

        // The ScrollView keeps the long text reachable on short or landscape screens.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    public static void openImeSettings(SetupActivity host, View ignored) {
        // Opens the system screen where input methods are enabled; the View parameter matches what
        // ClickListener passes.
        host.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
    }

    public static void showImePicker(SetupActivity host, View ignored) {
        // Asks the system to show its keyboard chooser so the user can switch to this input
        // method.
        InputMethodManager manager = (InputMethodManager) host.getSystemService(INPUT_METHOD_SERVICE);
        manager.showInputMethodPicker();
    }

    private TextView text(String value, float sp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setLineSpacing(0, 1.15f);
        return view;
    }

    private Button button(String value) {
        Button button = new Button(this);
        button.setText(value);
        button.setTextSize(18);
        // Keeps labels as written rather than in the theme's all-caps button style.
        button.setAllCaps(false);
        return button;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams spacedButton() {
        LinearLayout.LayoutParams params = matchWrap();
        params.topMargin = dp(14);
        return params;
    }

    /**
     * Rounds dp to pixels: 20 dp at density 3.0 is 60 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
