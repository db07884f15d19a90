/*
 * Shows the most recent text lines in a scrolling AWT view, keeping at most the constructor's
 * count of lines in a ring buffer whose oldest entry is at top. addLine stores a line, measures it
 * with the cached font metrics, sizes the inner Pane to the widest line by the line count, and
 * scrolls to the bottom. Pane.paint draws only the rows inside the clip. Text sent through the
 * Writer or PrintWriter is split into lines and passed to addLine.
 */
package de.bellavex.awtutil;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.io.PrintWriter;
import java.io.Writer;

public class ConsolePane extends ScrollPane {
  /**
   * Ring buffer of lines; logical line n is in slot (n + top) % contents.length.
   */
  private String[] contents;
  /**
   * Pixel width of the line in each slot, parallel to contents; 0 for null, empty or not yet
   * measured lines.
   */
  private int[] lineWidth;
  private int maxWidth;
  /**
   * Slot of the oldest line; stays 0 until the buffer first fills.
   */
  private int top;
  /**
   * Number of stored lines, from 0 up to contents.length.
   */
  private int length;
  private FontMetrics metrics;
  private int lineHeight;
  /**
   * Max ascent, added to each row's top so the drawString baseline falls inside the row.
   */
  private int yOffset;
  private Pane pane;


  private static class Pane extends Component {
    private int width, height;
    private final ConsolePane owner;
    private Pane(ConsolePane owner) {
      this.owner = owner;
    }

    public void paint(Graphics g) {
      if (owner.length == 0 || owner.lineHeight == 0)
        return;
      Rectangle clip = g.getClipBounds();
      // Rows touched by the clip, with the bottom rounded up: with lineHeight 15 and a clip at y
      // 30 of height 20, l0 is 2 and l1 is (50+14)/15 = 4, so rows 2 and 3 are drawn.
      int l0 = clip.y / owner.lineHeight;
      int l1 = (clip.y + clip.height + owner.lineHeight-1) / owner.lineHeight;
      if (l0 < 0)
        l0 = 0;
      if (l1 > owner.length)
        l1 = owner.length;
      for (int n = l0; n < l1; n++) {
        int y = n * owner.lineHeight;
        String s = owner.contents[(n + owner.top) % owner.contents.length];
        if (s == null || s.length() == 0)
          continue;
        g.setColor(getForeground());
        g.drawString(s, 0, y+owner.yOffset);
      }
    }

    /**
     * Calls invalidate only when the size actually changes, so the layout is marked stale just
     * then.
     */
    public void setPreferredSize(int width, int height) {
      if (this.width != width || this.height != height) {
        this.width = width;
        this.height = height;
        invalidate();
      }
    }

    public Dimension getPreferredSize() {
      return new Dimension(width, height);
    }

    public Dimension getMinimumSize() {
      return new Dimension(width, height);
    }
  }

  /**
   * lines fixes the ring capacity; once it is reached, each new line replaces the oldest.
   */
  public ConsolePane(int lines) {
    super(ScrollPane.SCROLLBARS_AS_NEEDED);
    contents = new String[lines];
    lineWidth = new int[lines];
    pane = new Pane(this);
    add(pane);
  }

  public void setFont(Font font) {
    super.setFont(font);
    // getGraphics returns null until the component is displayable; metrics then stay unset and
    // addLine retries this on its next call.
    Graphics g = getGraphics();
    if (g == null)
      return;
    metrics = g.getFontMetrics();
    g.dispose();
    lineHeight = metrics.getHeight();
    yOffset = metrics.getMaxAscent();
    // Re-measures every stored line with the new metrics and recomputes the widest one.
    maxWidth = 0;
    for (int n = 0; n < length; n++) {
      int idx = (n + top) % contents.length;
      String s = contents[idx];
      if (s != null && s.length() != 0) {
        int l;
        lineWidth[idx] = l = metrics.stringWidth(s);
        if (l > maxWidth)
          maxWidth = l;
      } else
        lineWidth[idx] = 0;
    }
    Adjustable adj;
    if ((adj = getVAdjustable()) != null)
      adj.setUnitIncrement(lineHeight);
    if ((adj = getHAdjustable()) != null)
      adj.setUnitIncrement(40);
    pane.setPreferredSize(maxWidth, length*lineHeight);
  }

  public synchronized void addLine(String s) {
    boolean repaintAll = false;
    // First line, or an earlier setFont found no graphics: measure now and redraw everything.
    if (metrics == null) {
      setFont(getFont());
      repaintAll = true;
    }
    int n;
    // Full: overwrite the oldest slot and advance top with wrap; with capacity 3 and top 0, the
    // line goes into slot 0 and top becomes 1.
    if (length == contents.length) {
      n = top++;
      if (top == contents.length)
        top = 0;
      // If the dropped line was the widest, its width is cleared and maxWidth is rescanned over
      // all slots.
      if (lineWidth[n] == maxWidth) {
        maxWidth = 0;
        lineWidth[n] = 0;
        for (int i = 0; i < length; i++) {
          if (lineWidth[i] > maxWidth)
            maxWidth = lineWidth[i];
        }
      }
      // Every row moves up one, so the whole pane has to be redrawn.
      repaintAll = true;
    } else
      n = length++;
    contents[n] = s;
    // Without metrics the width stays 0 until setFont measures the line.
    if (s == null || s.length() == 0 || metrics == null)
      lineWidth[n] = 0;
    else {
      lineWidth[n] = metrics.stringWidth(s);
      if (lineWidth[n] > maxWidth)
        maxWidth = lineWidth[n];
    }
    int h = length*lineHeight;
    pane.setPreferredSize(maxWidth, h);
    validate();
    int sh = getViewportSize().height;
    // Once the content is taller than the viewport, scroll so the last line sits at its bottom.
    if (h > sh)
      setScrollPosition(0, h-sh);
    // repaint(200) asks for a full redraw within 200 ms; otherwise only the new bottom row is
    // redrawn.
    if (repaintAll)
      pane.repaint(200);
    else
      pane.repaint(0, h-lineHeight, maxWidth, lineHeight);
  }


  /**
   * Splits written characters into lines: CR ends a line, and LF ends one unless it follows CR, so
   * CR LF counts once even when split across write calls; other control characters such as tab are
   * dropped.
   */
  private Writer writer = new Writer() {
    private StringBuffer buffer;
    private boolean flushed = true;
    private char lastChar = 0;

    public void write(char[] cbuf, int off, int len) {
      for (int n = 0; n < len; n++) {
        char c = cbuf[n+off];
        if (!Character.isISOControl(c)) {
          if (buffer == null)
            buffer = new StringBuffer(100);
          flushed = false;
          buffer.append(c);
        } else if (c == '\r') {
          flushed = false;
          flush();
        } else if (c == '\n' && lastChar != '\r') {
          flushed = false;
          flush();
        }
        lastChar = c;
      }
    }
    // Emits pending text only if something arrived since the last line ended, so a PrintWriter
    // flush in mid-line turns the partial text into a line of its own.
    public void flush() {
      if (!flushed) {
        // buffer is null only when a line break came before any printable character; addLine then
        // stores a null line, drawn as blank.
        addLine(buffer==null ? null:buffer.toString());
        flushed = true;
        if (buffer != null)
          buffer.setLength(0);
      }
    }
    public void close() {
      flush();
    }
  };

  public Writer getWriter() {
    return writer;
  }

  PrintWriter printWriter;
  public PrintWriter getPrintWriter() {
    if (printWriter == null)
      printWriter = new PrintWriter(writer);
    return printWriter;
  }

  /**
   * Copies lines oldest first: the part from top to the end, then the wrapped part from slot 0;
   * top is nonzero only once the buffer is full.
   */
  public String[] getContents() {
    String[] r = new String[length];
    System.arraycopy(contents, top, r, 0, length-top);
    if (top != 0) {
      System.arraycopy(contents, 0, r, length-top, top);
    }
    return r;
  }

}
