package com.zentaria.ipebg.meet;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README start command's run (scripts/start.sh): the app from its launcher to the first screen
 * that waits for the user, a PNG of each screen reached in target/screens/. With
 * -Dzentaria.run.user/-Dzentaria.run.password the run types that login into the login form.
 * Not a test: surefire runs it only when asked for with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = NullTextToastShadow.class)
public class AppRun {

    /**
     * How long a screen must stay still before the run takes it as waiting for the user: at 250 ms
     * a step, about 32 steps.
     */
    private static final long SETTLE_MS = 8000;

    @Test
    public void run() throws Exception {
        // Old PNGs go so the folder holds only this run's screens. listFiles gives null while the
        // folder does not exist yet.
        File dir = new File("target/screens");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        // An empty user, the default, means the login form is never typed into.
        String user = System.getProperty("zentaria.run.user", "");
        String password = System.getProperty("zentaria.run.password", "");
        AppHost host = new AppHost().grantAll(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host.launch();
        // n numbers every PNG in the order reached; %02d keeps name order equal to that order up
        // to 99 screens.
        int n = 0;
        // The login is typed at most once, so a refused login ends the run on the login screen
        // instead of retyping forever.
        boolean typed = false;
        while (true) {
            Activity screen = host.activity();
            String name = String.format("%02d_%s", ++n, screen.getClass().getSimpleName());
            // the screen shows; it waits for the user once nothing moves on for a while
            boolean moved = runUntilMoved(host, SETTLE_MS, dir, name);
            // A screen that moved on is taken again under the next number.
            if (moved) {
                continue;
            }
            if ("com.zentaria.applogin.LoginActivity".equals(screen.getClass().getName()) && !user.isEmpty() && !typed) {
                typed = true;
                EditText account = screen.findViewById(R.id.loginAccount);
                EditText pwd = screen.findViewById(R.id.loginPassword);
                account.setText(user);
                pwd.setText(password);
                // The filled-in form gets its own PNG before the click changes it.
                host.screenshot(dir, String.format("%02d_%s_typed", ++n, screen.getClass().getSimpleName()));
                screen.findViewById(R.id.loginButtonLogin).performClick();
                continue;
            }
            System.out.println("AppRun: waiting for the user on " + screen.getClass().getName() + "; screens in " + dir.getAbsolutePath());
            return;
        }
    }

    /** Runs the app; the screen is drawn just before it is left, or once it has settled. */
    private static boolean runUntilMoved(AppHost host, long millis, File dir, String name) throws Exception {
        // Wall-clock time, so a slow step leaves fewer steps in the window.
        long end = System.currentTimeMillis() + millis;
        Activity screen = host.activity();
        while (System.currentTimeMillis() < end) {
            // Each step overwrites the same file, so it holds the last drawing before the screen
            // was left.
            host.screenshot(dir, name);
            if (host.run(250) || host.activity() != screen) {
                return true;
            }
        }
        // The settled screen is drawn once more after the last step.
        host.screenshot(dir, name);
        return false;
    }
}
