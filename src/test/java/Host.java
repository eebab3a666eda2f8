/*
 * Writes the given host text to a temporary file and runs Mql.main with that file's path ahead of
 * the launcher arguments. It returns everything the launcher printed to standard output during the
 * run.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the launcher on a recorded host written from the given lines, and returns what it prints. */
final class Host
{
	static String run(String host, String... launcherArgs) throws Exception
	{
		Path file = Files.createTempFile("host", ".txt");
		Files.writeString(file, host);
		List<String> args = new ArrayList<String>();
		args.add(file.toString());
		args.addAll(Arrays.asList(launcherArgs));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflushing and UTF-8 here match the UTF-8 decoding on return, so multi-byte output
		// comes back unchanged.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Mql.main(args.toArray(new String[0]));
		} finally {
			// Done in finally, so even when the launcher throws, System.out is restored and the
			// temporary file is deleted before the exception propagates.
			System.setOut(out);
			Files.delete(file);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}
}
