package org.weldavex.inoh2bp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Usage and argument errors: Main.subMain returns false, so main exits with 1.
 */
public class MainUsageTest {

	/**
	 * Runs subMain, checks that it fails and returns what it printed to standard error.
	 */
	private static String fails(String... argv) {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			assertFalse(new Main().subMain(argv));
		} finally {
			System.setErr(err);
		}
		return buf.toString();
	}

	@Test
	public void argumentErrorsFail() {
		String inoh = ConversionTest.EXAMPLE;
		assertTrue(fails().contains("-inoh inoh_file -bp output_biopax_file"));
		assertTrue(fails("-help").contains("-verbose\tShows verbose messages."));
		assertTrue(fails("-x", "-inoh", inoh, "-bp", "o.owl").contains("Unknown option.'-x'"));
		assertTrue(fails("-inoh", inoh, "-bp").contains("There is no option value."));
		assertTrue(fails("-inoh", inoh).contains("No output biopax file."));
		assertTrue(fails("-bp", "o.owl").contains("No input INOH file."));
		assertTrue(fails("-dbVer", "four", "-inoh", inoh, "-bp", "o.owl").contains("NumberFormatException"));
	}
}
