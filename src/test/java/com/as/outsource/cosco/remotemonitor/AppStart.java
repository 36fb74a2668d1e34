/*
 * Starts the app under Robolectric the way its host would, and prints what each screen shows. main
 * runs the single start test through JUnitCore, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. start opens the splash screen and lets its delayed work run. It then
 * builds the login screen from the intent the splash started. If a user is given in system
 * properties, it logs in and reports whether a new screen, a toast or a dialog followed.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.QuotaServer;

/**
 * The start command (README): starts the app as its host does, under Robolectric, and prints
 * what each screen shows. Not a test; surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Running the class through JUnitCore lets RobolectricTestRunner set up the Android
        // environment the activities need.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        QuotaServer quota = new QuotaServer().start();
        System.setProperty("cosco.api.url", quota.url());
        TestApp.reset();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // Advances the main looper clock by 3 seconds so delayed tasks posted by the splash run;
        // the intent the splash started is then read from its shadow.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        print(login);

        String user = System.getProperty("start.user", "");
        // The property defaults to empty, and then no login is attempted and only the two screens
        // are printed.
        if (!user.isEmpty()) {
            ((EditText) login.findViewById(R.id.et_username)).setText(user);
            ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("start.password", ""));
            System.out.println("-- log in as " + user);
            login.findViewById(R.id.login).performClick();
            // The click shows the progress dialog at once. Its hiding marks the end of the login
            // request.
            Dialog progress = ShadowDialog.getLatestDialog();
            TestApp.await(() -> !progress.isShowing());
            // Runs tasks still queued on the main looper, such as starting the next screen, before
            // the result is read.
            ShadowLooper.idleMainLooper();
            Intent after = shadowOf(login).getNextStartedActivity();
            // Outcomes are checked in turn: a started activity, then a toast, and otherwise the
            // latest alert dialog's message.
            if (after != null) {
                System.out.println("== opens " + after.getComponent().getShortClassName());
            } else if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                System.out.println("== dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
        }
        quota.stop();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints every visible text view, which includes buttons
     * and edit fields. A view that is not VISIBLE is skipped together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text if there is any. An empty field prints its hint in brackets, and a
            // view with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
