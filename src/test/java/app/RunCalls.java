/*
 * Reads each line of the file named by the calls property and skips blank lines and # comments. A
 * grant line grants that permission; any other line is sent as a call through Dart. Each line is
 * printed with an arrow and its reply, and the activity is destroyed after the last line.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The run command: starts MainActivity and sends it the calls in the file that the system property
 * calls names, one a line (`channel method {json}`, `grant PERMISSION`, `#` a comment), printing
 * each reply on one line.
 */
@RunWith(RobolectricTestRunner.class)
public final class RunCalls {
    @Test
    public void run() throws Exception {
        Dart dart = Dart.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String call = line.trim();
            if (call.isEmpty() || call.startsWith("#")) {
                continue;
            }
            if (call.startsWith("grant ")) {
                // substring(6) drops the "grant " prefix, and the trimmed rest is the permission
                // name.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call.substring(6).trim());
                System.out.println(call + "  =>  granted");
            } else {
                System.out.println(call + "  =>  " + dart.call(call));
            }
        }
        dart.controller.destroy();
    }
}
