/*
 * Checks ConsolePane as a bounded line buffer: it accepts lines before it is shown, keeps only the
 * newest lines up to its capacity, and its writer splits text at CR, LF or CRLF.
 */
package de.bellavex.awtutil;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.Writer;

import org.junit.Test;

public class ConsolePaneTest {
	@Test
	public void takesLinesBeforeItIsShown() {
		ConsolePane pane = new ConsolePane(5);
		pane.addLine("eins");
		pane.addLine("zwei");
		assertArrayEquals(new String[] {"eins", "zwei"}, pane.getContents());
	}

	@Test
	public void keepsTheNewestLinesOldestFirst() {
		ConsolePane pane = new ConsolePane(3);
		for (int i = 1; i <= 5; i++) {
			pane.addLine("" + i);
		}
		assertArrayEquals(new String[] {"3", "4", "5"}, pane.getContents());
	}

	@Test
	public void writerSplitsLines() throws IOException {
		ConsolePane pane = new ConsolePane(10);
		Writer w = pane.getWriter();
		// The closing CR here and the LF in the next write form a single line break, so four lines
		// result, not five.
		w.write("a\r\nb\rc\nd\r");
		w.write("\n");
		w.flush();
		assertArrayEquals(new String[] {"a", "b", "c", "d"}, pane.getContents());
	}
}
