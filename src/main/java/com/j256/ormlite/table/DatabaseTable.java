package com.j256.ormlite.table;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class as a database table.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseTable {

	/**
	 * Explicitly set the database table name.
	 */
	public String tableName();

	/**
	 * DAO class for this table.
	 */
	public Class<?> daoClass();
}
