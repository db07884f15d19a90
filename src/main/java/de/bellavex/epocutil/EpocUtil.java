/*
 * Wraps native Symbian OS calls to start programs, open documents, wait on threads, and find, name
 * and reorder window groups. A static initializer runs once at class load: it copies
 * EpocUtil.properties from the class path into the system properties, sets the default time zone
 * and locale from them, and loads the native library. Off EPOC, startApp and openDocument fall
 * back to Runtime.exec. setWindow stores a window group in the shared window field, which the
 * no-argument getWindowGroupName, stripWindowGroupName, foreground and background act on, so it
 * has to run before them. startApp and openDocument clear reason, make the native call, then throw
 * an IOException if reason is nonzero.
 */
package de.bellavex.epocutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Spezielle Funktionen fuer Symbian OS
 */
public class EpocUtil {
/**
 * Values for the flags argument of startApp, passed unchanged to eStartApp; startApp(program,
 * boolean) picks CMD_BACKGROUND or CMD_OPEN.
 */
public static final int CMD_OPEN = 0;
public static final int CMD_CREATE = 1;
public static final int CMD_RUN = 2;
public static final int CMD_BACKGROUND = 3;
public static final int WG_NAME_OFFSET = 12;

/**
 * Cleared to 0 before each native startApp or openDocument call and read by checkReason right
 * after it.
 */
public static int reason;

/**
 * Holds 0 until setWindow runs, then the focused or app window group, or -1 when
 * windowGroupWithFocus finds nothing (always the case off EPOC).
 */
private static int window;
private static boolean isEpoc=false;
private static boolean epocLibInstalled=false;
private static boolean debug = false;
/**
 * Makes the clear-reason, native call, check-reason sequence atomic, so one caller cannot reset or
 * read reason during another's call.
 */
private static final Object lock = new Object();

static {
	try {
		Properties defaultProperties = new Properties();
		InputStream is =
		ClassLoader.getSystemResourceAsStream("EpocUtil.properties");
		// A missing resource leaves defaultProperties empty, so only the system properties apply
		// below.
		if (is == null) {
			if (debug) {
				System.out.println("no props, classpath=" + System.getProperty(
					"java.class.path"));
			}
		} else {
			defaultProperties.load(is);
			is.close();
		}

		// A "debug" key in the resource wins over the system property of that name; only "on",
		// "true" or "1" turn debug on.
		String debugValue = (defaultProperties.getProperty("debug", System.getProperty(
			"debug")));
		if (debugValue != null) {
			debug = debugValue.equals("on") || debugValue.equals("true") || debugValue.equals("1");
		}
		Properties systemProperties = System.getProperties();
		Enumeration keys = defaultProperties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String val = defaultProperties.getProperty(key);
			if (debug) {
				System.out.print(key + "=" + val);
				String oldValue = systemProperties.getProperty(key);
				if (oldValue != null)System.out.print(" (" + oldValue + ")");
				System.out.println();
			}
			// Resource values overwrite existing system properties, so user.timezone,
			// user.language, user.region and os.name below see the merged values.
			systemProperties.put(key, val);
		}
		if (debug)
			systemProperties.list(System.out);
	} catch (Exception e) {
		if (debug)
			e.printStackTrace();
	}

	try {
		// An unknown zone ID gives GMT through TimeZone.getTimeZone; any exception is swallowed
		// and the old default stays.
		TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("user.timezone")));
	} catch (Exception e) {
		if (debug)
			e.printStackTrace();
	}
	try {
		// A null language or region makes the Locale constructor throw NullPointerException,
		// caught below, which leaves the default locale unchanged.
		Locale.setDefault(new Locale(System.getProperty("user.language"),
				System.getProperty("user.region")));
	} catch (Exception e) {
		if (debug)
			e.printStackTrace();
	}

	if (debug) {
		System.out.println("TimeZone: " + TimeZone.getDefault().getID());
		System.out.println("Locale: " + Locale.getDefault());
	}

	try {
		// The native library is loaded only when os.name starts with "EPOC"; every e* native call
		// is guarded by isEpoc and epocLibInstalled, so on other systems, and on EPOC without the
		// library, those methods return -1, null or do nothing.
		isEpoc = System.getProperty("os.name").startsWith("EPOC");
		if (isEpoc) {
			System.loadLibrary("EpocUtil");
			// Set only after loadLibrary returns; an UnsatisfiedLinkError is an Error, hence the
			// catch of Throwable, and leaves this false.
			epocLibInstalled = true;
		}
	} catch (Throwable e) {
		if (debug)
			e.printStackTrace();
	}
}
private EpocUtil() {}

public static boolean isEpoc() {
	return isEpoc;
}

public static boolean isDebug() {
	return debug;
}

public static void cleanup() {
	if (isEpoc && epocLibInstalled)
		eCleanup();
}

/**
 * Uses the focused group unless its stripped name is "STDOUT", then the group found by
 * com.symbian.appName. Off EPOC the name is null, strips to "", and foreground(-1) returns -1.
 */
public static void setWindow() {
	window = windowGroupWithFocus();
	boolean foundByAppName = false;
	String focusName = stripWindowGroupName(getWindowGroupName());
	if (focusName.equals("STDOUT")) {
		// Fokus liegt beim Terminal: eigene Window Group ueber den App-Namen suchen
		int appWindow = windowGroup();
		if (appWindow >= 0) {
			window = appWindow;
			foundByAppName = true;
		} else if (debug) {
			// Starts at 0 and feeds each result back in as last, with pattern "*" and offset 0,
			// until -1 comes back.
			for (int i = 0; i != -1;) {
				i = windowGroupByName(i, "*", 0);
				if (i != -1) {
					getWindowGroupName(i); // prints the name in debug mode
				}
			}
		}
	}
	if (debug) {
		System.out.println("Window(" + window + "): \"" + stripWindowGroupName() +
						   "\"");
		if (foundByAppName) {
			try {
				// Only in debug mode and only when the app-name lookup succeeded, waits 1500 ms
				// before foreground is called.
				Thread.sleep(1500);
			} catch (Exception e) {}
		}
	}
	foreground();
}

public static int getWindow() {
	return window;
}

public static void displayTaskList() {
	if (isEpoc && epocLibInstalled)
		eDisplayTaskList();
}

public static int startApp(String program, boolean background)
		throws IOException {

	// No args and no idFile; background chooses CMD_BACKGROUND, otherwise CMD_OPEN.
	return startApp(program, null, null, (background) ? CMD_BACKGROUND : CMD_OPEN);
}

public static int startApp(String program, String args) throws IOException {
	return startApp(program, args, null, CMD_OPEN);
}

public static int startApp(String program, String args, String idFile, int flags)
		throws IOException {
	if (isEpoc && epocLibInstalled) {
		synchronized (lock) {
			reason = 0;
			// The native pid is returned only if checkReason throws nothing.
			int pid = eStartApp(program, args, idFile, flags);
			checkReason();
			return pid;
		}
	} else {
		// Off EPOC, args and idFile are separate arguments, left out when null; the returned pid
		// is always 0.
		Vector cmd = new Vector();
		cmd.addElement(program);
		if (args != null)
			cmd.addElement(args);
		if (idFile != null)
			cmd.addElement(idFile);
		String[] cmdArray = new String[cmd.size()];
		cmd.copyInto(cmdArray);
		// The Process is neither kept nor waited for, and the 0 returned makes waitThread and
		// windowGroupByThread return -1 without a native call.
		Runtime.getRuntime().exec(cmdArray);
		return 0;
	}
}

public static void openDocument(String path) throws IOException {
	if (isEpoc && epocLibInstalled) {
		synchronized (lock) {
			reason = 0;
			// getCanonicalPath can itself throw IOException before the native call.
			eOpenDocument(new File(path).getCanonicalPath());
			checkReason();
		}
	} else {
		String os = System.getProperty("os.name").toLowerCase();

		String ext = "";

		// p > 0 gives a name starting with its only dot no extension, e.g. ".profile" gives "";
		// "Index.HTML" gives "html".
		int p = path.lastIndexOf(".");
		if (p > 0) {
			ext = path.substring(p + 1).toLowerCase();
		}

		// On most systems the path itself is run as the command; on OS/2 htm and html go to
		// "mozilla" and every other extension to "e".
		String[] cmd = {path};
		if (os.startsWith("os/2")) {
			if (ext.equals("htm") || ext.equals("html")) {
				cmd = new String[] {"mozilla", path};
			} else {
				cmd = new String[] {"e", path};
			}
		}
		Runtime.getRuntime().exec(cmd);
	}
}

public static int waitThread(int pid) {
	if (pid == 0 || !isEpoc || !epocLibInstalled) {
		return -1;
	} else {
		return (eWaitThread(pid));
	}
}

public static int windowGroupWithFocus() {
	if (isEpoc && epocLibInstalled) {
		return (eWindowGroupWithFocus());
	} else {
		return (-1);
	}
}

public static int windowGroupByThread(int last, int pid) {
	if (pid == 0 || !isEpoc || !epocLibInstalled) {
		return -1;
	} else {
		return (eWindowGroupByThread(last, pid));
	}
}

public static int windowGroupByName(int last, String name, int offset) {
	if (!isEpoc || !epocLibInstalled) {
		return -1;
	} else {
		int i = -1;
		// A null name returns -1 without calling native code.
		if (name != null) {
			i = eWindowGroupByName(last, name, offset);
		}
		return i;
	}
}

public static int windowGroupByName(int last, String name) {
	return windowGroupByName(last, name, WG_NAME_OFFSET);
}

public static int windowGroup(int last) {
	String name = System.getProperty("com.symbian.appName");
	if (name == null) {
		return -1;
	} else {
		// The app name gets a '\0' appended and is matched at WG_NAME_OFFSET; with no
		// com.symbian.appName the result is -1.
		return windowGroupByName(last, name + '\0', WG_NAME_OFFSET);
	}
}

public static int windowGroup() {
	return windowGroup(0);
}

public static String getWindowGroupName(int wg) {
	if (isEpoc && epocLibInstalled) {
		String name = eGetWindowGroupName(wg);
		if (debug && name != null) {
			// The replacement of '\0' only changes the printed text; the returned name keeps its
			// '\0' characters.
			System.out.println(wg + ": " + "\"" +
							   name.replace('\0', '\u0095') + "\", len = " +
							   name.length());
		}
		return name;
	} else {
		return null;
	}
}

public static String getWindowGroupName() {
	return getWindowGroupName(window);
}

/**
 * Removes the WG_NAME_OFFSET (12) leading characters and any trailing '\0'; embedded '\0' become
 * spaces. Example: 12 header characters + "Edit\0\0" gives "Edit". A name shorter than 12, or null,
 * gives "".
 */
public static String stripWindowGroupName(String name) {
	if (name == null || name.length() < WG_NAME_OFFSET) {
		return "";
	}
	int i=name.length()-1;
	while (i>=WG_NAME_OFFSET && name.charAt(i)=='\0')
		i--;
	String s = name.substring(WG_NAME_OFFSET,i+1);
	// indexOf(0) looks for the character '\0', as the int is a code point.
	if (s.indexOf(0) >= 0) {
		s = s.replace('\0', ' ');
	}
	return s;
}

public static String stripWindowGroupName(int wg) {
	return stripWindowGroupName(getWindowGroupName(wg));
}

public static String stripWindowGroupName() {
	return stripWindowGroupName(window);
}

public static int setWindowGroupPosition(int wg, int pos) {
	// A negative wg, such as -1 from a failed lookup, returns -1 without a native call; foreground
	// passes pos 0, background -1.
	if (wg < 0 || !isEpoc || !epocLibInstalled) {
		return -1;
	} else {
		return eSetWindowGroupPosition(wg, pos);
	}
}

public static int foregroundWindowGroup(int wg) {
	return setWindowGroupPosition(wg, 0);
}

public static int foreground() {
	return foregroundWindowGroup(window);
}

public static int backgroundWindowGroup(int wg) {
	return setWindowGroupPosition(wg, -1);
}

public static int background() {
	return backgroundWindowGroup(window);
}

private static void checkReason() throws IOException {
	if (reason != 0) {
		throw new IOException("EPOC reason = " + reason);
	}
}

private static native void eCleanup();

private static native int eDisplayTaskList();

private static native int eStartApp(String program, String args, String idFile,
		int flags);

private static native void eOpenDocument(String path);

private static native int eWaitThread(int pid);

private static native int eWindowGroupByThread(int last, int pid);

private static native int eWindowGroupByName(int last, String name,
		int offset);

private static native int eWindowGroupWithFocus();

private static native String eGetWindowGroupName(int wg);

private static native int eSetWindowGroupPosition(int wg, int pos);

}
