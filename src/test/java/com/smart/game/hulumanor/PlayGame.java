/*
 * Drives the app from a line-based script under Robolectric: play reads each line, splits it into
 * words (a quoted run stays one word) and sends it to tap, back, relaunch, wait, or a reflective
 * call on JavaScriptToJavaBridge. After every command, settle runs the main looper until the
 * counts of scripts sent to JS and of analytics events stop changing, then prints any new dialog,
 * toast, started activity and finish. Game activities started along the way are built and kept on
 * a stack, so top() is the screen a tap or back reaches, falling back to the main activity. launch
 * resets that stack and the finish flag before building a fresh AppActivity, so it must run before
 * any command touches main.
 */
package com.smart.game.hulumanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app with Robolectric as the host and plays the JS game's part (see README): the launcher
 * activity goes through its lifecycle, and each input line is a JavaScriptToJavaBridge call with its
 * arguments (`onLoading 50 100`, `shareTextToWX s1 "hello world"`), `tap TEXT` (a button of the
 * dialog or screen on top), `back`, `wait SECONDS`, or `launch` (the game activity is closed and
 * launched again in the same app, as a later start with what it stored). Scripts sent to JS (JS)
 * and analytics events (EVENT) are printed by the stand-ins; dialogs, toasts and started activities
 * are printed here.
 * Input: the file named by -Dplay, else standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
    /**
     * Lifecycle handle of the current AppActivity; it is replaced on each launch, and pause, stop
     * and destroy are driven through it before the replacement.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity main;
    /**
     * Game activities started from the app, newest at the head (push, peek and pop all work
     * there); cleared on launch.
     */
    private final Deque<Activity> screens = new ArrayDeque<Activity>();
    /**
     * The dialog printed most recently; a tap searches it first while it is still showing, and it
     * keeps settle from printing the same dialog twice.
     */
    private Dialog lastDialog;
    /**
     * How many toasts have been printed so far, compared with Robolectric's shown-toast count so
     * that only a new toast produces a line.
     */
    private int toastsSeen;
    /**
     * Keeps the FINISH line of the main activity to one per launch, since settle checks
     * isFinishing after every command.
     */
    private boolean mainFinished;

    @Test
    public void play() throws Exception {
        String file = System.getProperty("play");
        // Standard input as the process has it (the test runner replaces System.in).
        InputStream input = new FileInputStream(file == null ? "/dev/stdin" : file);
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        launch();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are script comments and produce no output, not
            // even the echo.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<String>();
            // Group 1 is a quoted run without its quotes and group 2 any other whitespace-free
            // run; e.g. shareTextToWX s1 "hello world" gives [shareTextToWX, s1, hello world].
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // The first word picks the command and the rest are its arguments; a trimmed non-empty
            // line always yields at least one word, so the remove cannot fail.
            String command = words.remove(0);
            if (command.equals("tap")) {
                // The remaining words are joined with single spaces, so tap OK Now matches a view
                // whose whole text is OK Now.
                tap(String.join(" ", words));
            } else if (command.equals("back")) {
                top().onBackPressed();
            } else if (command.equals("launch")) {
                // The old activity is torn down and its queued work settled and printed before the
                // new one is built, so output from the shutdown never mixes with the new start.
                controller.pause().stop().destroy();
                settle();
                launch();
            } else if (command.equals("wait")) {
                // Advances the main looper's clock by whole seconds, running work posted with
                // delays inside that span; a missing or non-numeric argument throws out of play.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words.get(0))));
            } else {
                // Every other first word is taken as the name of a bridge method.
                call(command, words);
            }
            settle();
        }
        // End of input tears the main activity down the same way a relaunch does, so its shutdown
        // output is printed too.
        controller.pause().stop().destroy();
        settle();
    }

    /**
     * The stack and flag are reset first so screens from the previous run can't be reached; setup
     * takes the new activity through create, start, resume and visible.
     */
    private void launch() throws InterruptedException {
        screens.clear();
        mainFinished = false;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        main = controller.get();
        settle();
    }

    private Activity top() {
        // A game screen on the stack receives taps and back before the main activity does.
        return screens.isEmpty() ? main : screens.peek();
    }

    /**
     * Picks the first public method of JavaScriptToJavaBridge with this name and argument count
     * and invokes it with a null receiver, so it must be static. Overloads with the same count are
     * not told apart: getMethods order decides which one runs.
     */
    private static void call(String name, List<String> args) throws Exception {
        for (Method method : JavaScriptToJavaBridge.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                // int and boolean parameters are parsed from the text and all others get the
                // string as is; Boolean.valueOf gives true only for "true" in any case, and a
                // non-numeric int throws NumberFormatException.
                values[i] = types[i] == int.class ? Integer.valueOf(arg)
                        : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
            }
            method.invoke(null, values);
            return;
        }
        System.out.println("  no bridge call " + name + " with " + args.size() + " arguments");
    }

    private void tap(String text) {
        // A showing dialog is searched first; if it has no matching text, or no dialog is up, the
        // top activity's window is searched instead.
        View view = lastDialog != null && lastDialog.isShowing() ? find(lastDialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view != null) {
            // performClick fires on whatever view carries the text, so a plain label without a
            // listener is clicked silently.
            view.performClick();
        } else {
            System.out.println("  no button " + text);
        }
    }

    private static View find(View root, String text) {
        List<TextView> views = shownTexts(root, new ArrayList<TextView>());
        // The last one is drawn on top, so it is the one a tap reaches.
        for (int i = views.size() - 1; i >= 0; i--) {
            // The match is on the whole text, exact and case-sensitive.
            if (text.equals(views.get(i).getText().toString())) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The shown TextViews with text under view, in drawing order (a later one lies over an earlier one). */
    private static List<TextView> shownTexts(View view, List<TextView> found) {
        // Hidden views (the view or any ancestor not shown) and empty texts are skipped;
        // subclasses such as Button count as TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        // Depth-first, parent before children, children in index order, which is the order they
        // are drawn in.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Lets the main thread and the engine's queue run dry, then prints what the app showed. */
    private void settle() throws InterruptedException {
        // before starts at -1 so at least one pass runs; the loop ends after a pass in which no
        // new script or event appeared.
        int before = -1;
        int now = 0;
        while (before != now) {
            before = now;
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives work on other threads time to add scripts or events before they are
            // counted.
            Thread.sleep(150);
            now = Cocos2dxJavascriptJavaBridge.getScripts().size() + MobclickAgent.getEvents().size();
        }
        // Only the latest dialog is looked at, so a dialog shown and replaced within one settle is
        // never printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            // Its texts, the buttons (what can be tapped) in brackets.
            StringBuilder sb = new StringBuilder("DIALOG");
            for (TextView view : shownTexts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
                String text = view.getText().toString();
                // Views with a click listener are bracketed as tappable; e.g. a title plus an OK
                // button prints DIALOG Title [OK].
                sb.append(' ').append(view.hasOnClickListeners() ? "[" + text + "]" : text);
            }
            System.out.println(sb);
        }
        // If several toasts appear between settles, one line is printed, with the newest text
        // only.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        // A copy is iterated because opened may push onto screens; each screen yields at most one
        // started intent per pass, while main is drained fully below.
        for (Activity activity : new ArrayList<Activity>(screens)) {
            opened(shadowOf(activity).getNextStartedActivity());
        }
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            opened(intent);
        }
        // Finished screens are popped from the top only; one that finishes beneath a live screen
        // stays until the screens above it are gone.
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            Activity done = screens.pop();
            Intent result = shadowOf(done).getResultIntent();
            System.out.println("FINISH " + done.getClass().getSimpleName()
                    + (result != null && result.getExtras() != null ? " " + result.getExtras() : ""));
            if (result != null) {
                // The result reaches main with the finished screen's own intent as the request,
                // and settle recurses so main's reaction is printed before the next pop.
                shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result);
                settle();
            }
        }
        // Printed once per launch; launch clears the flag for the next run.
        if (main.isFinishing() && !mainFinished) {
            mainFinished = true;
            System.out.println("FINISH " + main.getClass().getSimpleName());
        }
    }

    private void opened(Intent intent) {
        if (intent == null) {
            return;
        }
        System.out.println("START " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // The game's own screens are run, so their buttons can be tapped.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        // Only activities in the cocos2dx package are built from the intent's component class
        // name; any other intent is printed and nothing more.
        if (name.startsWith("com.smart.game.cocos2dx.")) {
            try {
                // setup runs the new screen through its lifecycle with the intent it was started
                // with, and it becomes the top of the stack.
                screens.push((Activity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
