/*
 * Holds the required genrelist child of a genre response's data element.
 */
package my.radio.shoutcast;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class DataGenres {
	@Element (name="genrelist")
	public Genres genres;
}
