package com.privotix.caronte;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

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
     * This shared SimpleDateFormat holds mutable state, so don't use it from several threads at
     * once.
     */
    DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
}
