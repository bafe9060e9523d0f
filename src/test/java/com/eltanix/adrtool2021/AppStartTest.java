/*
 * Checks that after Host.prepare and a recorded store install, Host.launch yields a MainActivity
 * whose container holds FragmentSearch. AppStart, with no installer recorded, reaches the
 * activation screen instead.
 */
package com.eltanix.adrtool2021;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityWithTheSearchScreen() {
        Host.prepare();
        Host.recordStoreInstall();
        MainActivity main = Host.launch();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSearch);
    }
}
