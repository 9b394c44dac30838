/*
 * Plain holder for one playlist entry, with preset default fields.
 */
package my.radio.parser;

public class PlayListItem {

    public Integer numerOfEntries = 0;
    public String url = null;
    public String title = null;
    public Integer len = -1;
    public String version = "2";

}
