/*
 * Maps the tunein element, whose three attributes are all required; the hyphenated names are bound
 * through name.
 */
package my.radio.shoutcast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Tunein {
	@Attribute
	public String base;
	@Attribute(name="base-m3u")
	public String base_m3u;
	@Attribute(name="base-xspf")
	public String base_xspf;
}
