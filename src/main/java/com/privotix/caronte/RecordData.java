/*
 * Holds one record's id and its last-update time, parsed with Constants.DATE_FORMATTER into epoch
 * milliseconds. A malformed timestamp throws ParseException.
 */
package com.privotix.caronte;

import java.text.ParseException;

public class RecordData {

    private String id;
    private long updatedAt;

    public RecordData(String id, String updatedAt) throws ParseException {
        this.id = id;
        this.updatedAt = Constants.DATE_FORMATTER.parse(updatedAt).getTime();
    }

    public String getId() {
        return id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
