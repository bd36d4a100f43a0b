package com.daldevel.lumameter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does: the manifest's launch intent, then its activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    @Test public void launcherStartsTheMeterWithItsTips() {
        launch();
        assertTrue(dialogShows("Before you measure"));
    }
}
