/*
 * Stand-in for the Baidu map SDK's MapPoi (a labelled place on the base map); the stand-in map draws none.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
