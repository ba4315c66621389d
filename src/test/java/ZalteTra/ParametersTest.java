/*
 * Checks that a path set through Parameters is still there in a new JVM. The class's own main, run
 * in child processes, sets or prints the evaluation folder; print adds no newline, so the output
 * equals the path.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ParametersTest {

  /** Sets the evaluation folder to args[0], or prints it when no argument is given. */
  public static void main(String[] args) {
    if (args.length > 0)
      Parameters.setPath(Key.IN_EVAL, args[0]);
    else
      System.out.print(Parameters.getPath(Key.IN_EVAL));
  }

  private static String runJvm(String... args) throws Exception {
    // The child gets this JVM's java binary, class path and preferences root, so it sees the same
    // stored settings.
    String[] command = new String[4 + args.length];
    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot");
    command[2] = "-cp";
    command[3] = System.getProperty("java.class.path");
    System.arraycopy(args, 0, command, 4, args.length);
    Process jvm = new ProcessBuilder(command).start();
    // All output is read before waiting, so a child whose output fills the pipe cannot block.
    String out = new String(jvm.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, jvm.waitFor());
    return out;
  }

  @Test
  public void aPathSetInOneSessionIsReadInTheNext() throws Exception {
    String path = "/data/islets/" + System.nanoTime();
    runJvm(ParametersTest.class.getName(), path);
    assertEquals(path, runJvm(ParametersTest.class.getName()));
  }
}
