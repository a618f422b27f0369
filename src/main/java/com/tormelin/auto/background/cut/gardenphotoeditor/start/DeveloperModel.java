/*
 * Immutable holder for one app entry's name, logo and link strings. The constructor sets all three
 * once and the getters only read them back; there are no checks, so null or empty values pass
 * straight through.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

public class DeveloperModel {

    private final String appName;
    private final String appLogo;
    private final String appLink;

    public DeveloperModel(String appName, String appLogo, String appLink) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appLink = appLink;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppLink() {
        return appLink;
    }
}
