/*
 * Event that carries only its source and is delivered to EvtGeneralEndListener.generalEnd;
 * EventObject rejects a null source.
 */
package org.renvotro.event;

import java.util.EventObject;

public class EvtGeneralEndEvent extends EventObject {

  // ========================================= Constant data
  protected static final long serialVersionUID = 1L;

  // ========================================= Construction
  public EvtGeneralEndEvent (Object oSource) {
    super (oSource);
  }
}
