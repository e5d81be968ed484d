package iahost;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts custom code the way the README does: java -cp <classes> iahost.IAHost ARGS, with INPUT typed in. */
public class HostRun {
    public final int exitCode;
    public final String out;
    public final String err;

    private HostRun(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    public static HostRun run(String input, String... args) throws Exception {
        // No JVM options are passed, and iahost.IAHost is the main class.
        return java(new String[0], "iahost.IAHost", input, args);
    }

    /** Starts MAINCLASS of the parts' class path with these JVM options, as a command-line tool starts. */
    public static HostRun java(String[] jvmOptions, String mainClass, String input, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        // The java of the running JVM is used, so the child runs on the same Java as the test.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(Arrays.asList(jvmOptions));
        command.add("-cp");
        command.add(System.getProperty("java.class.path") // Windows' separator when it is given
                .replace(File.pathSeparator, command.contains("-Dpath.separator=;") ? ";" : File.pathSeparator));
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        File outFile = File.createTempFile("host", ".out");
        File errFile = File.createTempFile("host", ".err");
        // Output goes to files rather than pipes. That way a child that writes a lot cannot block
        // on a full pipe while the test waits.
        Process process = new ProcessBuilder(command).redirectOutput(outFile).redirectError(errFile).start();
        OutputStream in = process.getOutputStream();
        in.write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin gives the child end of input once INPUT has been read, so a further prompt
        // gets no answer instead of waiting.
        in.close();
        // A hung child is killed after 60 seconds, and its output so far goes into the failure
        // message.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the host did not end: " + read(outFile));
        }
        return new HostRun(process.exitValue(), read(outFile), read(errFile));
    }

    private static String read(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each temp file is deleted once it has been read.
        file.delete();
        return text;
    }

    /** The arguments of HEAD followed by those of TAIL. */
    public static String[] join(String[] head, String... tail) {
        // For example, join({"-i", "swing"}, "-u") gives {"-i", "swing", "-u"}.
        String[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /** A folder holding si_reg.xml with the given product elements, as an install folder does. */
    public static File installDir(String products) throws Exception {
        File dir = Files.createTempDirectory("inst").toFile();
        File reg = new File(dir, "Sybase_Install_Registry/si_reg.xml");
        reg.getParentFile().mkdirs();
        Files.write(reg.toPath(), ("<si_reg version=\"1.0\">" + products + "</si_reg>").getBytes(StandardCharsets.UTF_8));
        return dir;
    }
}
