package com.doodlemobile.gamecenter.cache;

import java.util.TimeZone;

/**
 * Stand-in for the Doodle Mobile game center SDK's global settings: the time zone offset.
 */
public class DGlobalPrefences {
	/** The default time zone's offset from UTC now, in seconds. */
	public static int GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}
}
