// Stand-in for Amap's AMapException (a map-data server): the result code the search callbacks pass.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
