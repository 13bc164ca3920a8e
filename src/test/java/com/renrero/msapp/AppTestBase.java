package com.renrero.msapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.renrero.msapp.common.data.bean.User;
import com.renrero.msapp.common.data.response.UserListResponse;
import com.renrero.msapp.util.JsonTools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app as its host would: the application from the manifest, its screens started as the code starts them,
 * against the stub API server on a free localhost port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        ApiServer server = ApiServer.start(0);
        System.setProperty("msapp.api_url", server.apiUrl());
        return server;
    }

    @Before
    public void mountStorage() {
        // a device has its shared storage mounted; the app keeps its pictures there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    private static final ProxySelector ONLINE = ProxySelector.getDefault();

    /**
     * While offline, every connection the process opens fails, as on a device with no network; while a test holds
     * SERVER, the failures wait for it.
     */
    protected static void setOffline(boolean offline) {
        ProxySelector.setDefault(!offline ? ONLINE : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                synchronized (SERVER) {
                    throw new UncheckedIOException(new IOException("no network"));
                }
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** No request line the server logged carries a password: passwords go in request bodies. */
    protected static void assertNoPasswordInUrls() {
        for (String request : SERVER.accessLog()) {
            assertFalse(request, request.contains("pssword="));
        }
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : mStarted) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** The user leaves the screen: it closes while its requests may still be under way. */
    protected void close(Activity activity) {
        ActivityController<? extends Activity> controller = controller(activity);
        mStarted.remove(controller);
        controller.pause().stop().destroy();
    }

    /** The system destroys the screen while another app is in front, then makes it anew from its saved state. */
    protected Activity recreate(Activity activity) {
        return controller(activity).recreate().get();
    }

    /** The test's screens close, newest first, as when the app's process ends: none outlives its test. */
    @After
    public void closeScreens() {
        setOffline(false);
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            mStarted.get(i).pause().stop().destroy();
        }
    }

    /** Calls the API server directly, to set up what other users did before the test. */
    protected static String api(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.apiUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            return new String(connection.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static int sUsers;

    /** A new account on the server, with a name unique in this run. */
    protected static User newUser(String name) {
        String loginName = name + (++sUsers) + "_" + System.nanoTime() % 100000;
        UserListResponse response = (UserListResponse) JsonTools.getObject(
                api("users/sms", "loingName", loginName, "pssword", "pw", "channelId", "", "deviceType", "3"),
                UserListResponse.class);
        return response.result.get(0);
    }

    /** Signs a new account in, as the login screen leaves it. */
    protected static User signIn(String name) {
        App.user = newUser(name);
        return App.user;
    }

    /** A real JPEG file of the given size, as a camera or the album gives one. */
    protected static File jpeg(int width, int height) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.ORANGE);
            g.fillRect(0, 0, width, height);
            g.dispose();
            File file = File.createTempFile("photo", ".jpg");
            ImageIO.write(image, "jpg", file);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity the manifest names. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    protected Activity start(Intent intent) {
        // as on a device, the started screen gets its own copy of the intent and its extras
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mStarted.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen that the given one started, now running. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen started from " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Lets the main looper run, with its delayed messages, until the condition holds: answers arrive from worker threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app's requests are all answered and handled: the HTTP workers wait, 4 checks running. */
    protected void settle() {
        int[] quiet = { 0 };
        waitFor("the app's requests", () -> {
            boolean workersWait = true;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                workersWait &= !t.getName().equals("FinalHttp") || t.getState() == Thread.State.WAITING;
            }
            quiet[0] = workersWait ? quiet[0] + 1 : 0;
            return quiet[0] >= 4;
        });
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + id + " in " + activity.getClass().getSimpleName());
        }
        view.performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root, in layout order, that matches. */
    protected static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view under root showing the text. */
    protected static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The texts a person sees on the screen, in layout order. */
    protected static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
