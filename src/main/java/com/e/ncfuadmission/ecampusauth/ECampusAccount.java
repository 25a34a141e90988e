package com.e.ncfuadmission.ecampusauth;

/**
 * Login and password of the e-campus account stored on the device.
 */
public class ECampusAccount {

    /**
     * Kept as given; neither value is checked here.
     */
    private final String userName;
    private final String password;

    public ECampusAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
