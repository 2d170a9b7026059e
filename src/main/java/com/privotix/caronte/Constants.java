package com.privotix.caronte;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Symbolic constants for common table attribute names and the date format.
 */
public interface Constants {
    String ID = "id";
    String CREATED_AT = "createdAt";
    String UPDATED_AT = "updatedAt";
    String NAME = "name";
    String JSON = "json";

    /**
     * This shared SimpleDateFormat holds mutable state, and the download tasks parse with it from
     * several threads at once, so its parsing is synchronized.
     */
    DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") {
        @Override
        public synchronized Date parse(String source, ParsePosition pos) {
            return super.parse(source, pos);
        }
    };
}
