/*
 * Runs the shipped example session through PluginHost, capturing its printed output as UTF-8 text,
 * then keeps only the indented javascript: lines and checks that their callbacks arrive in a fixed
 * order.
 */
package com.tencent.rtmp.demo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the shipped session runs in the example host and prints the page's callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as SessionMain, so its "screen" writes the real picture
public class SessionTest {
    @Test
    public void theExampleSessionPrintsEachCallbackInOrder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream flushes automatically and is encoded as UTF-8, the charset used to read the
        // output back.
        new PluginHost().runFile(Path.of("examples/demo.session"), new PrintStream(out, true, "UTF-8"));

        List<String> callbacks = new ArrayList<>();
        for (String line : out.toString("UTF-8").split("\n")) {
            // Lines without the two-space javascript: prefix are skipped.
            if (line.startsWith("  javascript:")) {
                // Keeps the text between the first "){" and the last two characters, so an
                // "if(...){call;}" wrapper reduces to the bare call.
                callbacks.add(line.substring(line.indexOf("){") + 2, line.length() - 2));
            }
        }
        assertEquals(Arrays.asList(
                "uexQcloudAV.initCallback('0')",
                "uexQcloudAV.cbDoPlaySuccessCallback('')",
                "uexQcloudAV.cbGetCurrentTime('3')",
                "uexQcloudAV.cbGetCurrentTime('9')",
                "uexQcloudAV.cbSeekToCallback('')",
                "uexQcloudAV.cbGetCurrentTime('9')",
                "uexQcloudAV.cbDoPlayEndCallback('')",
                "uexQcloudAV.cbDoPlaySuccessCallback('')",
                "uexQcloudAV.cbDoPlayEndCallback('')"), callbacks);
        // Requires a close command to be followed directly by a start command.
        assertTrue(out.toString("UTF-8").contains("> close\n> start\n"));
    }
}
