/*
 * Root of a genre response: statusCode and data elements are required, statusText and the version
 * are optional; SearchService2 reaches the genre list through dataGenres.genres.
 */
package my.radio.shoutcast;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Version;

@Root(strict=false)
public class ResponseGenres {
	@Element(name="statusCode")
	public String statusCode;
	@Element(name="statusText", required=false)
	public String statusText;
	@Version(revision=1.0, required=false)
	private double version;
	@Element(name="data")
	public DataGenres dataGenres;
}
