package com.eltanix.adrtool2021;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): launches the app in its host as a new user gets it. No installer is
 * recorded, so SplashActivity opens the activation screen, whose licence stand-in refuses every
 * code. Prints the open activity and what it shows, and saves a screenshot to
 * target/start-screen.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Intent next = Host.startLauncher();
        Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity open = Robolectric.buildActivity(opened, next).setup().get();

        System.out.println("Open activity: " + next.getComponent().getClassName());
        System.out.println("  title: " + open.getTitle());
        System.out.println("  heading: " + open.getString(R.string.la_activation_title));
        System.out.println("  " + open.getString(R.string.la_activation_device_id) + " "
                + ((TextView) open.findViewById(R.id.tv_device_id)).getText());
        EditText code = open.findViewById(R.id.et_activation_code);
        System.out.println("  " + open.getString(R.string.la_activation_code) + " [" + code.getText()
                + "] (hint: " + code.getHint() + ")");
        System.out.println("  button: " + ((Button) open.findViewById(R.id.btn_activate)).getText());

        View root = open.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
