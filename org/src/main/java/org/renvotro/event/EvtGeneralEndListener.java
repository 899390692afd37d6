/*
 * Listener contract with one method, generalEnd, which receives an EvtGeneralEndEvent.
 */
package org.renvotro.event;

import java.util.EventListener;

public interface EvtGeneralEndListener extends EventListener {

  // ========================================== Event processors
  public void generalEnd (EvtGeneralEndEvent eE);
}
