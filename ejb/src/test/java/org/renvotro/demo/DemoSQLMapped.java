package org.renvotro.demo;

import org.renvotro.ejb.annotations.EJBAnnSQLMapping;

/**
 * A made-up class whose native query results map onto an entity, for the SQL mapping generator.
 */
@EJBAnnSQLMapping(getEntityBeanClassName = "org.renvotro.ejb.log.EJBLogEntityBean")
public class DemoSQLMapped {
}
