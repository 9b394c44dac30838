/*
 * Root of a station response: the station elements sit directly under it and may be absent,
 * leaving station_ar as its empty initial list; the tunein element is required and the version is
 * optional.
 */
package my.radio.shoutcast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Version;

@Root(strict=false)
public class Stations {
	@ElementList(entry="station", inline=true, required=false)
	public List<Station> station_ar = new ArrayList<Station>();
	@Element
	public Tunein tunein;
	@Version(revision=1.0, required=false)
	private double version;
	
}
