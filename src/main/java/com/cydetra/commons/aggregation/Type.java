/*
 * Names the aggregation kinds that Aggregation.create dispatches on.
 */
package com.cydetra.commons.aggregation;

import com.cydetra.commons.lang.NumberUtils;
import com.cydetra.commons.lang.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Type {
  MAX, MIN, SUM, AVG, EXCLUDE_ZERO_MAX, COUNT, DISTINCT, LATEST, MEDIAN;

  private static Logger logger = LoggerFactory.getLogger(NumberUtils.class);

  /**
   * Returns null instead of throwing: a null name ends in Enum.valueOf's NullPointerException, an
   * unmatched one in its IllegalArgumentException, and both are logged as warnings.
   */
  public static Type valueOfIgnoreCase(String name) {
    try {
      return Type.valueOf(StringUtils.upperCase(name));
    } catch (NullPointerException e) {
      logger.warn("Name is null", e);
      return null;
    } catch (IllegalArgumentException e) {
      logger.warn("This enum type has no constant with name " + name, e);
      return null;
    }
  }

}
