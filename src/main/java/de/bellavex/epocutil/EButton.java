/*
 * Stacks a bold button above a centred plain label holding its shortcut text, both stretched
 * across the panel width with no insets.
 */
package de.bellavex.epocutil;

import de.bellavex.awtutil.GridPanel;

import java.awt.Button;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Label;

public class EButton extends GridPanel {
  public Button button;
  public Label shortcut;
  private final static Insets INSETS = new Insets(0, 0, 0, 0);
  public final static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);
  public final static Font SHORTCUT_FONT = new Font("Dialog", Font.PLAIN, 12);

  public EButton(String name, String shortcutText) {
    constraints.insets = INSETS;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER makes each component the last in its row, so the two sit one per row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    button = new Button(name);
    button.setFont(BUTTON_FONT);
    add(button, 0, 0);
    shortcut = new Label(shortcutText, Label.CENTER);
    shortcut.setFont(SHORTCUT_FONT);
    // Set only before the label is added, so the label's row, not the button's, receives any extra
    // vertical space.
    constraints.weighty = 2;
    add(shortcut, 0, 1);
  }
}
