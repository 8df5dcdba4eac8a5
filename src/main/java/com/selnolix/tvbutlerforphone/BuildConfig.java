package com.selnolix.tvbutlerforphone;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
