// Stand-in for the AWS SDK core (not served): one Region object per Regions constant, set on a service client.
package com.amazonaws.regions;

import java.util.EnumMap;
import java.util.Map;

public final class Region {
	private static final Map<Regions, Region> REGIONS = new EnumMap<Regions, Region>(Regions.class);

	private final String name;

	private Region(String name) {
		this.name = name;
	}

	public static synchronized Region getRegion(Regions region) {
		Region r = REGIONS.get(region);
		if (r == null) {
			r = new Region(region.getName());
			REGIONS.put(region, r);
		}
		return r;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
