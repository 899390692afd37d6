package org.renvotro.log;

import java.util.ArrayList;

/**
 * Indicates that an object has logging information.
 * 
 *
 */
public interface LogHasLogIntf {
  // 
  // Methods
  // 
  
  /**
   * Retrieves the log entries.
   * 
   * @return  an ArrayList of LogLogEntry objects.
   */
  ArrayList<LogLogEntry> getLogEntries();

  /**
   * Assigns the log entries array.
   * 
   * @param       alogs   ArrayList of LogLogEntry objects.
   */
  void setLogEntries(ArrayList<LogLogEntry> alogs);
}
