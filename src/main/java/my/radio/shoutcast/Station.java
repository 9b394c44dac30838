/*
 * Maps one station element, each field read from the attribute of the same or given name. id,
 * name, br, genre, mt and lc are required, so a station without one of them fails the whole
 * response's parse, while fav, url, logo, ct, genre2 and genre3 may be absent.
 */
package my.radio.shoutcast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Station {
	@Attribute
	public String id;
	@Attribute
	public String name;
	@Attribute
	public String br;
	@Attribute
	public String genre;
	@Attribute
	public String mt;
	@Attribute(empty="", required=false)
	public String fav;
	@Attribute(empty="", required=false)
	public String url;
	@Attribute(empty="", required=false)
	public String logo;
	@Attribute(empty="", required=false, name="ct")
	public String ct;
	@Attribute
	public String lc;
	@Attribute(empty="", required=false, name="genre2")
	public String genre2;
	@Attribute(empty="", required=false, name="genre3")
	public String genre3;
}
