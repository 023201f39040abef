package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge (the engine is not served by any
 * registry). There is no JavaScript runtime: each script the app hands over is printed and kept,
 * in order, as what the game would run.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new CopyOnWriteArrayList<String>();

    /**
     * Always 0 here; the engine's result comes from running the script.
     */
    public static int evalString(String script) {
        scripts.add(script);
        System.out.println("JS    " + script);
        return 0;
    }

    /** Every script evaluated so far. */
    public static List<String> getScripts() {
        return scripts;
    }
}
