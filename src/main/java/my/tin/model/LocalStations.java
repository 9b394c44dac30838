/*
 * Root of a Simple XML document that collects each outline entry found under body/outline into
 * station_ar.
 */
package my.tin.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class LocalStations {

    @ElementList(entry = "outline", inline = true, required = false )
    @Path("body/outline")
    public List<LocalStation> station_ar;

    public LocalStations(){

        // Starts as an empty list rather than null.
        station_ar = new ArrayList<>();
    }
}
