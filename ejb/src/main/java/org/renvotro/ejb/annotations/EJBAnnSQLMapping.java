package org.renvotro.ejb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the entity bean class, by its fully qualified class name, whose data members
 * receive the (unmapped) results of a native SQL query, in the order given in the SQL statement.
 * Note that no collision checking is done and therefore no uniqueness enforcement.
 * Two results can very well map into the same entity bean field.
 *
 * @see javax.persistence.NamedNativeQuery
 * @see javax.persistence.SqlResultSetMapping
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EJBAnnSQLMapping {
	/**
	 * Holds a fully qualified class name; results fill that class's members in SQL statement
	 * order, with no collision check.
	 */
	public abstract String getEntityBeanClassName();
}
