package org.renvotro.errors;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.renvotro.log.LogHasLogIntf;
import org.renvotro.log.LogLogEntry;

/**
 * Just a RuntimeException that wraps some other exception and allows it to be
 * extracted later.
 */
public class ErrWrappedException extends RuntimeException implements LogHasLogIntf {

  // ======================================== Instance data
  private Throwable tE;
  /**
   * Log entries travel with the exception; setLogEntries stores the given list itself, so it is
   * shared with the caller.
   */
  private ArrayList<LogLogEntry> alLog = new ArrayList<LogLogEntry>();

  private static final long serialVersionUID = 1L;

  // ======================================== Construction
  public ErrWrappedException() {
    // Uses an empty message rather than null.
    this ("");
  }

  public ErrWrappedException (String szMessage) {
    super (szMessage);
  }

  /**
   * Get whatever Exception is wrapped by this Exception.  This function returns
   * the wrapped Exception remembered locally by "setWrappedException".  When there
   * is none, it looks up "getCause" reflectively and, if it can be called, uses
   * its result.
   *
   */
  public Throwable getWrappedException() {

    // Try to get the stored value
    try {
      // The cause is taken only when nothing was remembered: initCause refuses a second cause or
      // the exception itself, so the remembered value is the one set last.
      Method meth = getClass().getMethod("getCause");
      if (tE == null)
        tE = (Throwable)meth.invoke (this);
    } catch (Exception eE) {
      // Fall back to the locally remembered value
    }
    return tE;
  }

  /**
   * Set the Exception that is going to be wrapped by this new Exception.  The
   * cause is set through Throwable.initCause if that can be called, and the
   * value is always remembered locally as well.
   *
   */
  public void setWrappedException (Throwable tE) {

    // Try to use initCause
    try {
      // initCause refuses a second cause or the exception itself; that failure reaches here
      // wrapped and is swallowed, so only the local field changes.
      Method meth = getClass().getMethod ("initCause", new Class[] { Throwable.class });
      meth.invoke (this, new Object [] { tE });
    } catch (Exception eE) {
      // The local copy below is used instead
    }

    // Remember the Exception for later
    this.tE = tE;
  }

  // ======================================= LogHasLogIntf implementation
  public ArrayList<LogLogEntry> getLogEntries() {
    return alLog;
  }
  public void setLogEntries (ArrayList<LogLogEntry> alLog) {
    this.alLog = alLog;
  }
}
