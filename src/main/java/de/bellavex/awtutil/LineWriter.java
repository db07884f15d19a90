/*
 * Writer that splits characters into lines and hands each to its ConsolePane's addLine, dropping
 * control characters other than CR and LF.
 */
package de.bellavex.awtutil;

import java.io.Writer;

class LineWriter extends Writer {
  private StringBuffer buffer;
  private boolean flushed;
  private char lastChar = 0;
  private final ConsolePane owner;

  LineWriter(ConsolePane owner) {
    this.owner = owner;
    flushed = true;
  }

  public void write(char[] cbuf, int off, int len) {
    for (int n = 0; n < len; n++) {
      char c = cbuf[n+off];
      if (!Character.isISOControl(c)) {
        if (buffer == null)
          buffer = new StringBuffer(100);
        flushed = false;
        buffer.append(c);
      } else if (c == '\r') {
        // treat CR LF as a single line break, also when the LF begins the next write
        if ((n+1) < len && cbuf[n+1+off] == '\n')
          c = cbuf[++n+off];
        flushed = false;
        flush();
      } else if (c == '\n' && lastChar != '\r') {
        flushed = false;
        flush();
      }
      lastChar = c;
    }
  }
  /**
   * Sends pending text only if characters arrived since the last line ended; a flush with nothing
   * written adds no line.
   */
  public void flush() {
    if (!flushed) {
      owner.addLine(buffer==null ? null:buffer.toString());
      flushed = true;
      if (buffer != null)
        buffer.setLength(0);
    }
  }
  public void close() {
    flush();
  }
}
