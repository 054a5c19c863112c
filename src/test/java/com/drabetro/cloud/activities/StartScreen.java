package com.drabetro.cloud.activities;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not one of the tests): starts the stub server and the program from
 * its launcher under Robolectric, and prints the screen it reaches, the shown views with their id
 * names and texts. {@code mvn -q -o -B test -Dtest=StartScreen}
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class StartScreen {

    @Test
    public void printStartScreen() throws Exception {
        Activity home = AppStart.launchToHome();
        AppStart.settle(home.getWindow().getDecorView());
        System.out.println("Screen: " + home.getClass().getSimpleName());
        for (String line : AppStart.screen(home.getWindow().getDecorView())) {
            System.out.println(line);
        }
    }
}
