/*
 * Walks the program's whole start as a user sees it, from the launcher activity through the
 * optional guide and the login screen to the home screen. Each step takes the intent the previous
 * screen started and builds the next activity from it, so the steps must run in this order. Once
 * home is up, its view tree is printed with ids and texts, then laid out at a fixed size and drawn
 * into a PNG file.
 */
package com.mivaro.snmessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.login.LoginActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.LoginPart;
import standin.StandIn;

/**
 * The program's start (README): with the stand-in server running, StartPager opens the guide, the
 * guide the login screen, a stand-in user logs in and the home screen opens. Prints what the home
 * screen shows and saves a screenshot of it. Run with -Dtest=Start (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivaro.snmessenger.StartPager", shadows = {HomeActivityTest.PlatformTabHost.class,
        HomeActivityTest.PlatformTabSpec.class, HomeActivityTest.PlatformActivityGroup.class,
        HomeActivityTest.PlatformTabActivity.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIn server = StandIn.start();
        SnApp app = LoginActivityTest.startApp();
        // the home tabs hosted by the platform's TabActivity
        HomeActivityTest.allowLocalActivities();

        Intent next = StartPagerTest.start();
        // A first start shows the guide; its exit button then supplies the intent for the login
        // screen, so both paths end in the same assertion below.
        if (SnViewPager.class.getName().equals(next.getComponent().getClassName())) {
            SnViewPager guide = Robolectric.buildActivity(SnViewPager.class, next).setup().get();
            guide.findViewById(R.id.loading_exit).performClick();
            next = shadowOf(guide).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginPart.Account alice = server.login.account("alice");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        LoginActivityTest.enter(login, alice.user, alice.company, alice.password);
        // Waits until the app reports the login and the login screen has closed itself, so the
        // intent for the home screen is ready.
        LoginActivityTest.await(() -> app.isLoginOK() && login.isFinishing());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, LoginActivityTest.homeIntent(login)).setup().get();
        // Idles once so work the home screen posted during setup is done before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Logged in as " + alice.user + ":" + alice.company + " (" + alice.jid() + "); home screen shows:");
        print(root, "  ");

        // A detached decor view has no size yet; measuring and laying it out at exactly 480 by 800
        // pixels gives the bitmap of the same size something to draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-home.png");
        // Creates the target folder when it is missing, because FileOutputStream does not.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    // Prints one line per visible view, indented two more spaces for each level, with its class,
    // resource name and any text.
    private static void print(View v, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Only positive ids are looked up, because a view without an id reports a negative value,
        // which has no resource entry name.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
