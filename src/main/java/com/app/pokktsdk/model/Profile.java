package com.app.pokktsdk.model;

/**
 * The user's social-network profile. No social sign-in is part of this SDK, so the profile is
 * empty and TellalinUtils.populateConfigOptionalParams falls back to the config's values.
 */
public class Profile {

    private static final Profile snsProfile = new Profile();

    public String name;
    public String age;
    public String sex;
    public String maritalStatus;
    public String birthday;
    public String facebookId;

    public static Profile getSNSProfile() {
        return snsProfile;
    }
}
