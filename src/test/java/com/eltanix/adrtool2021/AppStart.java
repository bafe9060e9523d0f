package com.eltanix.adrtool2021;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): launches the app in its host, prints what the main screen holds and saves
 * a screenshot to target/main-screen.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity main = Host.launch();

        System.out.println("Main screen: " + main.getSupportFragmentManager().findFragmentById(R.id.container));
        android.widget.ListAdapter grid = ((android.widget.GridView) main.findViewById(R.id.grid_menu_items)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("  home grid: " + ((android.view.MenuItem) grid.getItem(i)).getTitle());
        }
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  drawer: " + menu.getItem(i).getTitle());
        }

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
