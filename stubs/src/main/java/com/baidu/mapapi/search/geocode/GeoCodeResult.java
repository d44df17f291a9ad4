/*
 * Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), which is not
 * served: the answer to an address search, which the project never makes.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
