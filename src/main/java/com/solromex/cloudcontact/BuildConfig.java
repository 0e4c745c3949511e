package com.solromex.cloudcontact;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
