/*
 * Plain data holder for a prayer-time result and its list of time maps.
 */
package com.galvinex.solat.home.entity;

import java.util.HashMap;
import java.util.List;

public class PrayTimeResult {

	public int status;
	public String source;
	public String location;
	public float qiblaDirection;
	public String searchKey;

	public List<HashMap<String, String>> solatTimesList;
}
