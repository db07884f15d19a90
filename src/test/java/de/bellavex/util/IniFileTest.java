/*
 * Tests IniFile. The main method adds an encoded "geheim" key and prints it. Parsing puts keys
 * that come before any section into Global, keeps comments and drops malformed lines. getInt and
 * getBoolean fall back to defaults, and save copies the old file to a .bak file first.
 */
package de.bellavex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void commandStoresGeheimEncoded() throws IOException {
		File f = write("a.ini", "[Global]\nx=1\n");
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			IniFile.main(new String[] {f.getPath()});
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().contains("geheim=geheim"));
		// The file is written back with the new key stored under "~=" in Base64 and a trailing
		// blank line.
		assertEquals("[Global]\nx=1\ngeheim~=Z2VoZWlt\n\n", read(f));
	}

	@Test
	public void readsAndWritesBackTheFile() throws IOException {
		// "leer=" with no value, "=x" with no key and "keins" with no '=' are all dropped; "[Zwei"
		// without its bracket still opens Zwei.
		IniFile ini = new IniFile(write("b.ini",
			"; oben\nvor=1\n[Eins]\n; Kommentar\npw~=aGFsbG8=\nleer=\n=x\nkeins\n[Zwei\nb=2\n").getPath());
		// "vor" comes before any section, so it belongs to Global.
		assertEquals("1", ini.get("Global", "vor"));
		assertEquals("hallo", ini.get("Eins", "pw"));
		assertEquals("2", ini.get("Zwei", "b"));
		assertNull(ini.get("Eins", "leer"));
		assertEquals(2, ini.getSection("Eins").size());
		// Output adds the [Global] header, closes the bracket of [Zwei] and puts a blank line
		// between sections.
		assertEquals("[Global]\n; oben\nvor=1\n\n[Eins]\n; Kommentar\npw~=aGFsbG8=\n\n[Zwei]\nb=2\n",
			ini.toString());
		// The section map holds decoded values.
		assertEquals("hallo", ini.getSection("Eins").remove("pw"));
	}

	@Test
	public void getIntAndGetBooleanFallBackToDefaults() throws IOException {
		IniFile ini = new IniFile(write("c.ini", "n=42\nx=abc\nja=Ja\nt=T\nyes=yes\nnull=0\n").getPath());
		assertEquals(42, ini.getInt("Global", "n"));
		assertEquals(7, ini.getInt("Global", "x", 7));
		assertEquals(7, ini.getInt("Global", "fehlt", 7));
		// "Ja", "T", "yes" and the non-zero number 42 read as true.
		assertTrue(ini.getBoolean("Global", "ja") && ini.getBoolean("Global", "t")
			&& ini.getBoolean("Global", "yes") && ini.getBoolean("Global", "n"));
		assertFalse(ini.getBoolean("Global", "null", true));
		// An unparseable "abc" gives false, not the default; only a missing key returns the
		// default.
		assertFalse(ini.getBoolean("Global", "x", true));
		assertTrue(ini.getBoolean("Global", "fehlt", true));
	}

	@Test
	public void saveKeepsTheOldFile() throws IOException {
		File f = write("d.ini", "[S]\nk=alt\n");
		IniFile ini = new IniFile(f.getPath());
		ini.put("S", "k", "neu");
		ini.save();
		// The old content goes to d.bak, with .ini replaced by .bak, and the new value goes to
		// d.ini.
		assertEquals("[S]\nk=alt\n", read(new File(tmp.getRoot(), "d.bak")));
		assertEquals("neu", new IniFile(f.getPath()).get("S", "k"));
	}
}
