/*
 * A small application on EFrame with six toolbar labels, a ConsolePane in the centre and a Log
 * button below it. The File menu's Log item and the Log button both print the current time to the
 * console. Each toolbar button press prints its number and is then passed on to EFrame. main sets
 * the static size tag before the frame is built, because the constructor reads it. It sets the
 * help document afterwards, on the finished frame.
 */
import de.bellavex.awtutil.ConsolePane;
import de.bellavex.epocutil.EButton;
import de.bellavex.epocutil.EFrame;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * The library's example: an application derived from EFrame.
 *
 * java -cp target/classes example/Example.java [sizeTag [helpDocument]]
 */
public class Example extends EFrame {

    /**
     * Assigned in addUserItems and compared by identity in actionPerformed.
     */
    private MenuItem      logItem;
    private EButton       logButton;
    private PrintWriter   out;

    public Example() {
        super("Example", new String[] {"One", "Two", "Three", "Four", "Five", "Six"});
        // Keeps only the newest 100 lines; older ones are dropped, oldest first.
        ConsolePane console = new ConsolePane(100);
        out = console.getPrintWriter();
        // EFrame places added components in its content panel; ExampleTest expects the console at
        // index 0 and the button at index 1, so this order matters.
        add(console, "Center");
        logButton = new EButton("Log", "Ctrl+L");
        // Clicks on the button reach actionPerformed below, which tells them apart from other
        // sources by identity.
        logButton.button.addActionListener(this);
        add(logButton, "South");
        aboutDialog.text = new String[] {"Example", "de.bellavex AWT utilities"};
    }

    /**
     * Adds "Log" to the File menu.
     */
    public void addUserItems(Menu menu) {
        // Called once for each menu; only the File menu gets Log, placed before EFrame's own
        // items.
        if (menu == fileMenu) {
            logItem = addMenuItem(menu, "Log", KeyEvent.VK_L);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        // Anything else, such as Close, About, Help or the toolbar toggle, is handled by EFrame.
        if (ae.getSource() == logItem || ae.getSource() == logButton.button) {
            // The time format depends on the default locale; ExampleTest checks only the "Log "
            // prefix.
            out.println("Log " + DateFormat.getTimeInstance().format(new Date()));
        } else {
            super.actionPerformed(ae);
        }
    }

    public void buttonPressed(int buttonNo) {
        // buttonNo counts from 1, so the second toolbar button prints "Button 2".
        out.println("Button " + buttonNo);
        super.buttonPressed(buttonNo);
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            // A non-numeric argument throws NumberFormatException here, before any window opens.
            EFrame.defaultSizeTag = Integer.parseInt(args[0]);
        }
        Example example = new Example();
        if (args.length > 1) {
            example.setHelpDocument(args[1]);
        }
        example.setVisible(true);
    }
}
