// Stand-in for the Baidu Map SDK's MapPoi: a named place on the map (the stand-in map has none to tap).
package com.baidu.mapapi.map;

/**
 * Has no name or position here, unlike the SDK's.
 */
public final class MapPoi {
}
