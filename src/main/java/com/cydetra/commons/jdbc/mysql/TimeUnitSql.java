/*
 * Names five time units, ordered from day down to millisecond.
 */
package com.cydetra.commons.jdbc.mysql;

public enum TimeUnitSql {

    DAY,HOUR,MINUTE, SECOND, MILLISECOND

}
