// The start command's host: under Robolectric, starts the stand-ins, then MyApp's launcher activity as Android
// would, and prints what the screen shows. With -Dlogin.user and -Dlogin.password it logs in and prints the
// screen that follows.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        StandIns.start(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        String user = System.getProperty("login.user");
        if (user != null) {
            EditText[] fields = {screen.findViewById(chinatelecom.com.simsdk.R.id.userName),
                    screen.findViewById(chinatelecom.com.simsdk.R.id.passWord)};
            fields[0].setText(user);
            fields[1].setText(System.getProperty("login.password", ""));
            screen.findViewById(chinatelecom.com.simsdk.R.id.login).performClick();
            StandIns.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            System.out.println(indent + "[" + (item == null ? "" : item) + " v] (" + ((Spinner) view).getCount() + " items)");
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[" + edit.getText() + "_] " + (edit.getHint() == null ? "" : edit.getHint()));
        } else if (view instanceof Button) {
            System.out.println(indent + "(" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
