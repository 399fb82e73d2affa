/*
 * Walks the app from its launcher screen to later screens the way a user would, by typing into
 * views and clicking buttons. Each recorded activity start is then turned into a running activity.
 * The steps build on one another: logIn starts from login, bind from logIn, and writeCer from
 * bind. Clicks lead to work whose result shows up later as a toast, a started activity or a
 * visible button, so each step waits for that sign through StandIns.waitFor before going on.
 */
package chinatelecom.com.simsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the screens as a user reaches them, with the stand-ins running. */
public class Screens {

    /** The screen that the manifest's launcher intent names, started with that intent as Android starts it. */
    public static LoginActivity login() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here if the manifest's launcher stops naming LoginActivity, instead of driving the
        // wrong screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Types into the login screen and presses the button; the next screen, or null when none opened. */
    public static ChoosePersionPage logIn(String user, String password) {
        LoginActivity login = login();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Either sign ends the wait: a toast for a refused or failed login, or a recorded start
        // for a successful one.
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null || peekStarted() != null);
        // next returns null when no start was recorded, and casting null is allowed, so a failed
        // login yields null rather than an exception.
        return (ChoosePersionPage) next(ChoosePersionPage.class);
    }

    /** Logs in with the first employee selected and binds the card: the write button shows. */
    public static ChoosePersionPage bind() {
        ChoosePersionPage page = logIn("admin", "123456");
        page.findViewById(R.id.button).performClick();
        // The write button turning visible is the only sign that the bind finished.
        StandIns.waitFor(() -> page.writeSimButton.getVisibility() == View.VISIBLE);
        return page;
    }

    /** Binds, then presses the write button: the certificate screen, connected and with its state queried. */
    public static WriteCerActivity writeCer() {
        ChoosePersionPage page = bind();
        page.writeSimButton.performClick();
        StandIns.waitFor(() -> peekStarted() != null);
        return (WriteCerActivity) next(WriteCerActivity.class);
    }

    /**
     * Peeking leaves the intent in place, so it can be polled again and again inside a wait and
     * still be consumed later by next.
     */
    public static Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Starts the activity the last screen asked for, or null when none was asked for. */
    public static Activity next(Class<? extends Activity> type) {
        // Consumes the recorded intent, so a later call sees the following one. The intent's
        // target is not checked against type, so callers must pass the class that was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
    }
}
