package com.renrero.msapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;

/**
 * The program's start (see README): the app from its manifest on the stub API server, under Robolectric. Prints the
 * screen it reaches, then taps the views named in -Dtaps in turn ("swipe" turns a pager to its next page) and prints each screen.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws InterruptedException {
        System.out.println("stub API server: " + SERVER.apiUrl());
        Activity screen = settle(launch());
        print(screen);
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + name.trim());
            if (name.trim().equals("swipe")) {
                ViewPager pager = (ViewPager) find(screen.getWindow().getDecorView(), v -> v instanceof ViewPager);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                click(screen, screen.getResources().getIdentifier(name.trim(), "id", screen.getPackageName()));
            }
            screen = settle(screen);
            print(screen);
        }
    }

    /** Runs the screen's timers and requests for a while, following each screen it starts. */
    private Activity settle(Activity screen) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                screen = start(started);
                i = 0;
            }
        }
        return screen;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.print(screenText(screen.getWindow().getDecorView()));
    }
}
