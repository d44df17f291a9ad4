package com.j256.ormlite.table;

/**
 * Marks a class as a database table.
 */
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
