/*
 * The mobile kinds' values differ from their names, for example MOBILE_4G is "4G"; the private
 * constructor keeps the class from being instantiated.
 */
package com.mivaro.statistics.tools;

/**
 * Network kinds reported in the statistics' connectType field.
 */
public final class NetworkType {
	public static final String NONE = "NONE";
	public static final String MOBILE_2G = "2G";
	public static final String MOBILE_3G = "3G";
	public static final String MOBILE_4G = "4G";
	public static final String WIFI = "WIFI";
	public static final String UNKNOWN = "UNKNOWN";

	private NetworkType() {
	}
}
