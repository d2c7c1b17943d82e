package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.lang.StringUtils;

@SuppressWarnings({"unused", "WeakerAccess"}) class QueryHelper {

    private static final char APOSTROPHE = '\'';

    private QueryHelper() {
    }

    // Returns the value as one SQL string literal, e.g. a'b becomes 'a''b'. A value already
    // wrapped, like 'x', comes back as 'x' rather than being wrapped twice.
    static String appendApostrophe(String value) {
        // a value already in apostrophes is taken without them, its inner apostrophes are escaped like any other
        if (StringUtils.startsWith(value, APOSTROPHE) && StringUtils.endsWith(value, APOSTROPHE) && value.length() > 1)
            value = value.substring(1, value.length() - 1);

        // escape backslashes and apostrophes so the value stays a single SQL literal
        String escaped = value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
        return APOSTROPHE + escaped + APOSTROPHE;
    }

}
