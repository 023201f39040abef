package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Cocos2d-x engine's GL view (the engine is not served by any registry). The
 * engine runs the game's JavaScript on this view's GL thread; here queueEvent runs each event, in
 * order, on one thread of its own, and nothing is drawn.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView instance;

    private final ExecutorService glThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        }
    });

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    /** The view created last. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    /**
     * Works with no renderer set, unlike GLSurfaceView, whose own queueEvent fails until
     * setRenderer is called.
     */
    @Override
    public void queueEvent(Runnable r) {
        glThread.execute(r);
    }
}
