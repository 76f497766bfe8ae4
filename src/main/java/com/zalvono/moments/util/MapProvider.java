/*
 * Integer ids for the two map providers that getMapProvider can report.
 */
package com.zalvono.moments.util;

public @interface MapProvider {
    int GOOGLE = 0;
    int BAIDU = 1;
}
