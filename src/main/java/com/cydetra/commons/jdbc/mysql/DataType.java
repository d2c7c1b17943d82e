/*
 * Target types for Column.cast, written into SQL by their enum names.
 */
package com.cydetra.commons.jdbc.mysql;

public enum DataType {

	SIGNED,
	UNSIGNED,
	FLOAT,
	DOUBLE,
	DECIMAL,
	TIME,
	DATE,
	DATETIME,
	CHAR,
	BINARY,
	ARRAY,

}
