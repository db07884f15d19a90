/*
 * Reads an INI file into an ordered Liste of Section objects, each a Liste of key/value pairs, so
 * save writes sections and keys in the order they were read or added. Lines starting with ';' are
 * kept as entries so they are written back, and "key~=value" lines hold Base64 values: they are
 * stored encoded, returned decoded by get, and written with "~=" again. Typed getters parse
 * strings and fall back to a default. save moves an existing file to a backup name before writing.
 */
package de.bellavex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Ini Files
 */

public class IniFile extends Liste {
/**
 * z.B. f&uuml;r {@link PrintWriter}
 * @see System#getProperty(String key)
 */
public final static String NL = System.getProperty("line.separator");
/**
 * Set by the constructor and replaced by save(String), so a later save() writes to the newest
 * path.
 */
private String filename;


/**
 * Read Ini file
 */
public IniFile(String filename) throws IOException {
	this.filename = filename;
	BufferedReader in;
	File file = new File(this.filename);
	// A missing file gives an empty IniFile without error, and save can create the file later.
	if (!file.exists()) {
		return;
	}
	in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	String line;
	// Entries before any [section] header go to section "Global".
	String section = "Global";
	int lineNo = 0;
	try {
		while ((line = in.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.startsWith(";")) {
				put(section, ";"+lineNo, line);
			} else if (line.length()==0){
				// empty line
			} else if (line.startsWith("[")) {
				int pos = line.indexOf("]");
				if (pos > 0) {
					// "[Net] x" gives section "Net"; "[Net" without ']' also gives "Net".
					section = line.substring(1, pos);
				} else {
					section = line.substring(1);
				}
			} else {
				int x = line.indexOf("=");
				int xenc = line.indexOf("~=");
				// Lines starting with '=' or ending right after the first '=' are dropped; keys
				// and values are not trimmed, so "a = b" gives key "a " and value " b".
				if (x > 0 && x+1 < line.length()) {
					// "~=" counts only when its '=' is the first one: "pw~=abc" gives xenc 2 and x
					// 3. The value is decoded here and encoded again by put, so it is stored in
					// its encoded form.
					if (xenc > 0 && xenc+1 == x) {
						put(section, line.substring(0, xenc), Liste.decode(line.substring(xenc+2)), true);
					} else {
						put(section, line.substring(0, x), line.substring(x+1));
					}
				}
			}
		}
	} finally {
		in.close();
	}
}


/**
 * Einen Wert setzen
 * @param abschnitt z.B. [section]
 * @param schluessel z.B. Nummer
 * @param wert z.B. 35788
 */

public String put(String abschnitt, String schluessel, String wert) {
	return put(abschnitt, schluessel, wert, false);
}

public String put(String abschnitt, String schluessel, String wert, boolean encode) {
	// A section is created on its first put and appended after the existing ones.
	Section sec = (Section) get(abschnitt);
	if (sec==null) {
		sec = new Section(this, abschnitt);
		put(abschnitt, sec);
	}
	// Returns the previous value, decoded if it was stored encoded, or null for a new key.
	return (String)sec.put(schluessel, wert, encode);
}


/**
 * Abschnitt holen
 * @param abschnitt z.B. [section] 
 */
public Section getSection(String abschnitt) {
	return (Section) get(abschnitt);
}

/**
 * Einen Wert holen
 * @param abschnitt z.B. [section]
 * @param schluessel z.B. Nummer
 * @param dflt z.B. 98545
 * @return Wert oder dflt, falls nicht vorhanden
 */
public String get(String abschnitt, String schluessel, String dflt) {
	String val = null;
	Liste sec = getSection(abschnitt);
	if (sec != null) {
		// Liste.get decodes encoded values, so callers always see plain text.
		val = (String) sec.get(schluessel);
	}
	return (val == null ? dflt : val);
}


public String get(String abschnitt, String schluessel) {
	return get(abschnitt, schluessel, null);
}


public int getInt(String abschnitt, String schluessel, int dflt) {
	int var = dflt;
	String val = get(abschnitt, schluessel, null);
	if (val != null) {
		try {
			// A value that is not a number gives dflt, e.g. "12a".
			var = Integer.parseInt(val);
		} catch (Exception e) {
			var = dflt;
		}
	}
	return var;
}


public int getInt(String abschnitt, String schluessel) {
	return getInt(abschnitt, schluessel, 0);
}


public boolean getBoolean(String abschnitt, String schluessel, boolean dflt) {
	boolean var = dflt;
	String val = get(abschnitt, schluessel, null);
	if (val != null) {
		try {
			// Any number other than 0 is true; otherwise true, t, yes, y, ja or j in any case is
			// true and every other word is false, even when dflt is true.
			var = (0 != Integer.parseInt(val));
		} catch (Exception e1) {
			val = val.toLowerCase();
			var = val.equals("true") || val.equals("t") || val.equals("yes") ||
				  val.equals("y") || val.equals("ja") || val.equals("j");
		}
	}
	return var;
}


public boolean getBoolean(String abschnitt, String schluessel) {
	return getBoolean(abschnitt, schluessel, false);
}


/**
 * @return z.B. Inhalt der Datei
 */
public String toString() {
	// Joins the toString of each Section in order with NL; each Section ends in NL itself, so a
	// blank line separates sections.
	StringBuffer sb = new StringBuffer();
	Enumeration enum_ = keys();
	boolean first = true;
	while (enum_.hasMoreElements()) {
		if (first) {
			first = false;
		} else {
			sb.append(NL);
		}
		sb.append(get(enum_.nextElement()));
	}
	return sb.toString();
}

public void save() throws IOException {
	save(filename);
}


/**
 * Datei speichern
 */
public void save(String filename) throws IOException {
	this.filename = filename;
	File file = new File(this.filename);
	if (file.exists()) {
		String back;
		int x = this.filename.lastIndexOf(".");
		// ".bak" replaces the extension only when the dot lies in the file name after its first
		// character: "conf/app.ini" gives "conf/app.bak", "conf/app" gives "conf/~app".
		if (x>this.filename.lastIndexOf(File.separatorChar)+1) {
			back = this.filename.substring(0, x) + ".bak";
		} else {
			back = new File(file.getParentFile(), "~" + file.getName()).getPath();
		}
		File file2 = new File(back);
		// The old backup is removed so the rename has no existing target.
		file2.delete();
		file.renameTo(new File(back));
	}

	PrintWriter out = new PrintWriter(new FileOutputStream(filename));
	out.print(this+NL);
	out.close();
	// PrintWriter keeps write errors to itself; checkError after close is where they show up.
	if (out.checkError())
		throw new IOException("Fehler beim Schreiben von " + filename);
}


public static class Section extends Liste {
	private final IniFile owner;
	private String name;

	Section(IniFile owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("["+name+"]");
		Enumeration enum_ = keys();
		while (enum_.hasMoreElements()) {
			String key = (String) enum_.nextElement();
			// find gives the raw triple, so encoded values are written in their encoded form and
			// not decoded through get.
			Object[] val = find(key);
			String s = (String) val[1];
			// Comment entries are written as their stored line, which already starts with ';'.
			if (key.startsWith(";")) {
				sb.append(NL+s);
			} else if (val[2] == Liste.ENCODED) {
				sb.append(NL+key+"~="+s);
			} else {
				sb.append(NL+key+"="+s);
			}
		}
		sb.append(NL);
		return sb.toString();
	}
}

/**
 * Opens the file named by the first argument, or IniFile.ini, puts an encoded value in Global,
 * prints the old value, the file text and the decoded value, then saves.
 */
public static void main(String args[]) {
	IniFile ini = null;
	try {
		String name;
		if (args.length > 0) {
			name = args[0];
		} else {
			name = "IniFile.ini";
		}

		ini = new IniFile(name);
		System.out.println(ini.put("Global", "geheim", "geheim", true));
		System.out.println(ini);
		System.out.println("geheim=" + ini.get("Global", "geheim"));
		ini.save();
	} catch (IOException e) {
		System.out.println(e);
	}
}
}
