package org.renvotro.ejb.log;

/**
 * Remote interface of the log session bean.
 */
public interface EJBLogSessionBeanRemote extends EJBLogSessionBeanIntf {
}
