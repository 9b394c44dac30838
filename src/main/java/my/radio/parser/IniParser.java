package my.radio.parser;

/**
 * Parser for playlist sources that always yields one entry.
 */
public class IniParser {

    // The input is not parsed; a fixed playlist entry is returned.
    public PlayListItem parse(String src) {
        PlayListItem item = new PlayListItem();

        item.title = "(#1 - 484/10000) New. Music. Unfiltered. idobi.com";
        item.url = "http://173.245.94.219:80";

        return item;
    }
}
