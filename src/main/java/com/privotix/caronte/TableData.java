/*
 * Holds a table name and its last-update time, parsed with Constants.DATE_FORMATTER into epoch
 * milliseconds. A malformed timestamp throws ParseException from the constructor.
 */
package com.privotix.caronte;

import java.text.ParseException;

class TableData {

    private String name;
    private long updatedAt;

    public TableData(String name, String updatedAt) throws ParseException {
        this.name = name;
        this.updatedAt = Constants.DATE_FORMATTER.parse(updatedAt).getTime();
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
