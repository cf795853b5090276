/*
 * Tests the setup activity that the package's launcher intent opens. They check the text and
 * buttons in its content view, what each button does, and that the package manager exposes exactly
 * one input method service. A custom InputMethodManager shadow counts picker requests, which the
 * stock shadow does not record.
 */
package vip.thatiam.nanopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetupActivityTest.PickerShadow.class)
public class SetupActivityTest {
    /** Robolectric keeps no record of picker requests; this one does. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static and shared by every instance, so a test must reset it before counting.
         */
        static int pickerShown;
        @Implementation protected void showInputMethodPicker() { pickerShown++; }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Checking the launcher component first makes these tests fail if the launcher entry opens a
     * different activity.
     */
    private SetupActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SetupActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SetupActivity.class, launcher).setup().get();
    }

    /**
     * The walk is depth-first in child order, and a Button counts as a TextView. The tests rely on
     * that order when they pick views by index.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<TextView> texts(SetupActivity activity) {
        List<TextView> out = new ArrayList<>();
        // Starting at android.R.id.content skips the window decor, so only the activity's own
        // views are counted.
        collect(activity.getWindow().getDecorView().findViewById(android.R.id.content), out);
        return out;
    }

    @Test public void launcherOpensSetupScreen() {
        List<TextView> views = texts(launch());
        // The five views in order are the title, the description, the two buttons and the key help
        // text.
        assertEquals(5, views.size());
        assertEquals("Nanopad", views.get(0).getText().toString());
        assertTrue(views.get(1).getText().toString().startsWith("A lightweight 12-key Android input method."));
        assertTrue(views.get(2) instanceof Button);
        assertEquals("1. Enable keyboard", views.get(2).getText().toString());
        assertEquals("2. Choose keyboard", views.get(3).getText().toString());
        assertTrue(views.get(4).getText().toString().contains("#: Backspace; hold to repeat"));
    }

    @Test public void enableButtonOpensInputMethodSettings() {
        SetupActivity activity = launch();
        texts(activity).get(2).performClick();
        // getNextStartedActivity returns the intent that the click tried to start.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test public void chooseButtonShowsInputMethodPicker() {
        PickerShadow.pickerShown = 0;
        texts(launch()).get(3).performClick();
        assertEquals(1, PickerShadow.pickerShown);
    }

    @Test public void systemFindsTheInputMethod() throws Exception {
        // This is the intent action the system uses to discover input methods. GET_META_DATA loads
        // the metadata that InputMethodInfo needs.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
            new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        // The system's own parser checks the permission and reads the android.view.im metadata.
        InputMethodInfo info = new InputMethodInfo(context, found.get(0));
        assertEquals(DialpadInputMethodService.class.getName(), info.getServiceName());
        // Input method services must be protected by this permission.
        assertEquals("android.permission.BIND_INPUT_METHOD", found.get(0).serviceInfo.permission);
    }
}
