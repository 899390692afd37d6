package org.renvotro.ejb.log;

/**
 * Local interface of the log session bean.
 */
public interface EJBLogSessionBeanLocal extends EJBLogSessionBeanIntf {
}
