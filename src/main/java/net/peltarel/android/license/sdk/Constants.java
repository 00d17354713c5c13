/*
 * Fixed values: SDK version, store client package name and its minimum versionCode.
 */
package net.peltarel.android.license.sdk;

public class Constants {

    static final String SDK_VERSION = "2.0.5";

    static final String STORE_CLIENT_PACKAGE_NAME = "net.smart.appstore.client";
    static final int STORE_CLIENT_VERSION_REQUIRED = 100;

}
