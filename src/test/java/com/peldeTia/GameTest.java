/*
 * Runs each subclass under Robolectric and, after every test, destroys whatever host the test left
 * in the field.
 */
package com.peldeTia;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the game as HouseOfMice starts it; each test ends by leaving the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameHost host;

    @After
    public void leaveTheGame() {
        if (host != null) host.destroy();
    }
}
