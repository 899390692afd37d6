/*
 * Starts the embeddable EJB container, looks up the log session bean and calls its local and
 * remote methods, printing each result. startContainer also serves EJBLogSessionBeanTest, so the
 * example and the tests run the same configuration. The calls live in the nested Calls class,
 * which main reaches only after the container has started.
 */
package org.renvotro.ejb.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;

import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.log.LogLog;
import org.renvotro.log.LogLogEntry;
import org.renvotro.log.LogLogEntrySelector;
import org.renvotro.log.LogLogPattern;

/**
 * Starts OpenEJB's embeddable container with this module, looks the log session bean up and calls
 * each of its methods, printing what comes back (README: Start).
 */
public class EJBLogExample {

  /**
   * Appending the view name gives the lookup name: adding "Local" ends it in
   * org.renvotro.ejb.log.EJBLogSessionBeanLocal, the local interface.
   */
  static final String JNDI = "java:global/renvotro-ejb/EJBLogSessionBean!org.renvotro.ejb.log.EJBLogSessionBean";

  /** The container as the example and the tests start it. */
  static EJBContainer startContainer() {
    Properties prop = new Properties();
    // Has the GlobalEM persistence unit create its tables when the container starts.
    prop.setProperty("GlobalEM.javax.persistence.schema-generation.database.action", "create");
    // Calls made without logging in run as everyone, the role that the generated default method
    // permission grants.
    prop.setProperty("Default Security Service.DefaultUser", "everyone");
    return EJBContainer.createEJBContainer(prop);
  }

  public static void main(String[] aszArgs) throws Exception {
    EJBContainer container = startContainer();
    try {
      Calls.run(container.getContext());
    } finally {
      // Closed in finally, so the container stops even when a call throws.
      container.close();
    }
  }

  /**
   * The calls. A class of its own, loaded once the container runs: the container must see
   * LogLogEntry load first to enhance it.
   */
  static class Calls {
    static void run(Context ctx) throws Exception {
      EJBLogSessionBeanLocal bean = (EJBLogSessionBeanLocal) ctx.lookup(JNDI + "Local");
      // The owner argument may be a String or a number, as the second call shows.
      long lID = bean.makeLog("backup", "operator", true);
      long lID2 = bean.makeLog("audit", 42, true);
      System.out.println("makeLog: " + lID + ", " + lID2);

      ArrayList<LogLogEntry> al = new ArrayList<LogLogEntry>();
      al.add(new LogLogEntry(1, new Date(), "alpha", LogLog.ERROR, null, 1,
                             new LogLogPattern("\"Disk {0} full\"", new Object[] {"C"})));
      al.add(new LogLogEntry(2, new Date(), "beta", LogLog.WARNING, null, 3,
                             new LogLogPattern("\"Low memory on {0}\"", new Object[] {"beta"})));
      bean.addLogEntries(lID, al);
      System.out.println("addLogEntries: 2 entries");

      System.out.println("formatLog:\n" + bean.formatLog(lID, new FmtIndentedStringBuffer(), "  ", 1));

      LogLogEntrySelector les = new LogLogEntrySelector();
      HashMap<String, Object> hmHosts = new HashMap<String, Object>();
      // The selector uses the map's keys as a set of host names; the values are left null.
      hmHosts.put("alpha", null);
      les.setIncHostnames(hmHosts);
      List<EJBLogEntryEntityBean> alOut = bean.retrieveLogEntries(lID, les, null, true, true, false, false);
      System.out.println("retrieveLogEntries (host alpha): " + LogLog.printLog(alOut));
      les = new LogLogEntrySelector();
      les.setMatch(new String[] {"memory"});
      alOut = bean.retrieveLogEntries(lID, les, null, true, false, false, false);
      System.out.println("retrieveLogEntries (match memory): " + LogLog.printLog(alOut));
      System.out.println("entry:\n" + alOut.get(0));

      bean.clearLog(lID);
      System.out.println("clearLog: " + bean.retrieveLogEntries(lID, new LogLogEntrySelector(), null, true, true, false, false).size() + " entries left");
      EJBLogEntityBean log = new EJBLogEntityBean();
      log.setId(lID2);
      bean.clearLog(log);
      bean.deleteLog(lID);
      try {
        // The log no longer exists, so the container wraps the bean's exception in an
        // EJBException, and its cause is printed.
        bean.formatLog(lID, new FmtIndentedStringBuffer(), null, 0);
      } catch (javax.ejb.EJBException ejbE) {
        System.out.println("deleteLog: the log is gone (" + ejbE.getCause() + ")");
      }

      EJBLogSessionBeanRemote beanRemote = (EJBLogSessionBeanRemote) ctx.lookup(JNDI + "Remote");
      long lID3 = beanRemote.makeLog("remote", "client", true);
      System.out.println("remote makeLog: " + lID3 + ", retrieveLogEntries: "
          + beanRemote.retrieveLogEntries(lID3, new LogLogEntrySelector(), null, true, true, false, false).size() + " entries");
    }
  }
}
