package com.tencent.rtmp.demo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.widgetone.uexDemo.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The example host: does the engine's part for this plug-in under Robolectric and no more. A host
 * activity holds the browser view in its window, the plug-in class named in plugin.xml is loaded
 * with (Context, EBrowserView), and page calls arrive one a line, as in a session file.
 */
public class PluginHost {
    public static final String JS_OBJECT = "uexQcloudAV";
    private static final long STEP_MS = 10;
    /** A session argument: the rest of the line from '{', a "quoted text" or one word. */
    private static final Pattern ARGUMENT = Pattern.compile("\\{.*|\"([^\"]*)\"?|\\S+");

    /** The engine's activity: tells the plug-in class when the app pauses and resumes. */
    public static class HostActivity extends Activity {
        Class<?> pluginClass;

        @Override
        protected void onResume() {
            super.onResume();
            // The plug-in hears of resume after the activity has resumed, and of pause before it
            // pauses, matching the engine's order.
            lifecycle("onActivityResume");
        }

        @Override
        protected void onPause() {
            lifecycle("onActivityPause");
            super.onPause();
        }

        private void lifecycle(String method) {
            if (pluginClass != null) {
                // The lifecycle methods are static, so the target is null.
                invoke(pluginClass, method, null, new Class<?>[] {Context.class}, this);
            }
        }
    }

    /** The page: keeps every script the plug-in sends it, in order. */
    private class Page extends EBrowserView {
        Page(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            // Recorded before loading, so callbacks keep the order the plug-in sent them.
            callbacks.add(url);
            super.loadUrl(url);
        }
    }

    public final List<String> callbacks = new ArrayList<>();
    public final ActivityController<HostActivity> controller;
    public final HostActivity activity;
    public final FrameLayout window;
    public final EBrowserView browser;
    public final Object plugin;

    public PluginHost() {
        // Robolectric's ActivityThread has no system context, which the SDK-sandbox check of
        // LocalActivityManager.startActivity needs; a device has one.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // A fresh process: the plug-in's statics start empty.
        for (String field : new String[] {"mgr", "mPlayerDecorView", "player", "sdk"}) {
            // These names must match the plug-in's static fields; reflection fails on a renamed
            // one.
            ReflectionHelpers.setStaticField(EUExQCloudAV.class, field, null);
        }
        ReflectionHelpers.setStaticField(EUExQCloudAV.class, "isAlreadyStop", false);
        // Time passes only when the session waits: frames come as the clock reaches them.
        ShadowChoreographer.setPaused(true);

        // setup runs create, start and resume while pluginClass is still null, so the plug-in
        // hears nothing of them.
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        window = new FrameLayout(activity);
        browser = new Page(activity);
        // The browser is the window's first child; a full-screen open adds the player after it.
        window.addView(browser, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(window);
        try {
            // The class is found by its JS name in plugin.xml and built with (Context,
            // EBrowserView), as the engine does.
            plugin = Class.forName(pluginClassName(JS_OBJECT))
                    .getConstructor(Context.class, EBrowserView.class)
                    .newInstance(activity, browser);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set only after construction, so lifecycle calls reach a plug-in class that exists.
        activity.pluginClass = plugin.getClass();
    }

    private String pluginClassName(String jsObject) {
        try (XmlResourceParser parser = activity.getResources().getXml(R.xml.plugin)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The first plugin tag with this name wins.
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())
                        && jsObject.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "class");
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("plugin.xml names no " + jsObject);
    }

    /** One page call, uexQcloudAV.method(args), then the main looper runs what it posted. */
    public void call(String method, String... args) {
        // The cast passes the String[] as the single argument instead of spreading it into the
        // varargs.
        invoke(plugin.getClass(), method, plugin, new Class<?>[] {String[].class}, (Object) args);
        // idle runs what is due now without moving the clock; only waitMs lets time pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a stream of that length with Robolectric's media player. */
    public static void media(String url, int seconds) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /**
     * Lets time pass in steps shorter than a frame: idleFor jumps the clock first and runs what
     * fell due after, so one long jump would show a single frame.
     */
    public static void waitMs(long ms) {
        for (long passed = 0; passed < ms; passed += STEP_MS) {
            // The last step is shortened so exactly ms passes: 25 runs as 10, 10 and 5.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, ms - passed)));
        }
    }

    /** Writes a PNG of the player view that open() placed, at its size, as it shows now. */
    public static void screen(Path file) {
        View player = ReflectionHelpers.getStaticField(EUExQCloudAV.class, "mPlayerDecorView");
        // The player must have been laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
        player.draw(new Canvas(picture));
        try (OutputStream out = Files.newOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One session line: "method arg arg ..." (a word starting with '"' begins one argument that
     * runs to the next '"'; from the first word that starts with '{' the rest of the line is one
     * JSON argument), "media URL SECONDS", "wait MS", "pause-app", "resume-app" or "screen FILE".
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        // The line must not be blank; runFile skips blank lines before calling here.
        switch (words[0]) {
            case "media":
                media(words[1], Integer.parseInt(words[2]));
                break;
            case "wait":
                waitMs(Long.parseLong(words[1]));
                break;
            case "pause-app":
                controller.pause();
                break;
            case "resume-app":
                controller.resume();
                break;
            case "screen":
                screen(Path.of(words[1]));
                break;
            default:
                List<String> args = new ArrayList<>();
                // Arguments are parsed from what follows the method word, so quoted text and JSON
                // keep their spaces.
                Matcher argument = ARGUMENT.matcher(line.trim().substring(words[0].length()));
                while (argument.find()) {
                    args.add(argument.group(1) != null ? argument.group(1) : argument.group());
                }
                call(words[0], args.toArray(new String[0]));
        }
    }

    /**
     * Runs a session file, printing each line and then each callback that it sent to the page.
     * Blank lines and lines starting with '#' are skipped.
     */
    public void runFile(Path session, PrintStream out) throws IOException {
        for (String line : Files.readAllLines(session)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                out.println("> " + line);
                // The count is taken first, so only the callbacks this line sent are printed.
                int sent = callbacks.size();
                run(line);
                for (String js : callbacks.subList(sent, callbacks.size())) {
                    out.println("  " + js);
                }
            }
        }
    }

    private static void invoke(Class<?> type, String method, Object target, Class<?>[] params, Object... args) {
        try {
            type.getMethod(method, params).invoke(target, args);
        } catch (InvocationTargetException e) {
            // The plug-in's own exception is kept as the cause, not the reflection wrapper.
            throw new IllegalStateException(method + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            // getMethod finds only public methods with exactly these parameter types.
            throw new IllegalStateException("no such call: " + method + Arrays.toString(params), e);
        }
    }
}
