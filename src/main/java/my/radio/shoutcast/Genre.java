/*
 * Maps one genre element: id, name, haschildren and parentid are required attributes, count may be
 * absent, and all are kept as strings.
 */
package my.radio.shoutcast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Genre {
	@Attribute
	public String id;
	@Attribute
	public String name;
	@Attribute
	public String haschildren;
	@Attribute
	public String parentid;
	@Attribute(required=false)
	public String count;
}
