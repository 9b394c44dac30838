/*
 * Maps a genrelist element, gathering its genre children, which sit directly inside it, into
 * genre_ar, which starts as an empty list.
 */
package my.radio.shoutcast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Genres {
	@ElementList(entry="genre", inline=true)
	public List<Genre> genre_ar = new ArrayList<Genre>();
	
}
