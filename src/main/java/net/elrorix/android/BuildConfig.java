package net.elrorix.android;

public final class BuildConfig {

    public static final String JENKINS_URL = null;

    public static final String MOBILEPUSH_API_URL = null;

}
