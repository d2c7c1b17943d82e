package com.cydetra.commons.jdbc.mysql;

import com.cydetra.commons.lang.StringUtils;

@SuppressWarnings({"unused", "WeakerAccess"}) class QueryHelper {

    private static final char APOSTROPHE = '\'';

    private QueryHelper() {
    }

    static String appendApostrophe(String value) {
        if (StringUtils.startsWith(value, APOSTROPHE) && StringUtils.endsWith(value, APOSTROPHE))
            return value;

        // escape backslashes and apostrophes so the value stays a single SQL literal
        String escaped = value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
        return APOSTROPHE + escaped + APOSTROPHE;
    }

}
