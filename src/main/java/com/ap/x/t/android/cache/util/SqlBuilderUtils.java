/*
 * Appends comma-separated SQL fragments to the caller's StringBuilder and returns that same
 * builder, with no separator before the first item or after the last.
 */
package com.ap.x.t.android.cache.util;

public final class SqlBuilderUtils {
    /**
     * Wraps each name in double quotes, so {a, b} appends "a","b"; an empty array appends nothing.
     */
    public static StringBuilder appendQuotedList(StringBuilder sql, String[] toQuote) {
        final int len = toQuote.length;
        for (int i = 0; i < len; i++) {
            sql.append('"').append(toQuote[i]).append('"');
            if (i < len - 1) {
                sql.append(',');
            }
        }

        return sql;
    }

    /**
     * A count of 3 appends ?,?,?; a count of zero or less appends nothing.
     */
    public static StringBuilder appendPlaceholders(StringBuilder sql, int count) {
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                sql.append("?,");
            } else {
                sql.append('?');
            }
        }

        return sql;
    }

    /**
     * Each key becomes a quoted column set to a placeholder, so {a, b} appends "a"=?,"b"=?.
     */
    public static StringBuilder appendAssignments(StringBuilder sql, String[] assignments) {
        for (int i = 0; i < assignments.length; i++) {
            String key = assignments[i];
            sql.append('"').append(key).append('"').append("=?");

            if (i < assignments.length - 1) {
                sql.append(',');
            }
        }

        return sql;
    }

    /**
     * The table name is written unquoted before each key, so table t with {a} appends t."a"=?.
     */
    public static StringBuilder appendQualifiedAssignments(StringBuilder sql, String table, String[] assignments) {
        for (int i = 0; i < assignments.length; i++) {
            String key = assignments[i];
            sql.append(table).append(".\"").append(key).append('"').append("=?");

            if (i < assignments.length - 1) {
                sql.append(',');
            }
        }

        return sql;
    }
}
