/*
 * Runs as a JUnit test only so that the Robolectric runner supplies an Android environment; the
 * one method builds the host, reports the class of its screen and then destroys the host.
 */
package com.peldeTia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the game on the Robolectric host, moves time past the
 * intro and prints which screen is running. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        GameHost host = GameHost.launch();
        System.out.println("Running screen: " + host.screen().getClass().getSimpleName());
        host.destroy();
    }
}
