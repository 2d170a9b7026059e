/*
 * Bundle keys that register in Api turns into query parameter names for the device registration
 * request.
 */
package com.privotix.asaps.login;

public interface Device {

    /**
     * The unique identifier of the device.
     */
    String ID = "id";

    /**
     * The platform of the device.
     */
    String PLATFORM = "platform";

    /**
     * The device name.
     */
    String NAME = "name";

    /**
     * The user an instance of the device belongs to.
     */
    String USER = "user";
}
