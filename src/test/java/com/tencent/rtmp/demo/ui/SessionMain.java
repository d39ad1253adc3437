package com.tencent.rtmp.demo.ui;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the session file given as -Dsession=FILE in the example host and prints the
 * plug-in's callbacks to the page, under native graphics so that "screen FILE" draws the real
 * picture. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionMain {
    @Test
    public void run() throws Exception {
        // Without -Dsession the shipped example runs; a relative path resolves against the working
        // directory the test runner starts in.
        new PluginHost().runFile(Path.of(System.getProperty("session", "examples/demo.session")), System.out);
    }
}
