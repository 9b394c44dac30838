/*
 * Station record read from XML by the Simple framework, with each attribute mapped onto a public
 * String field. strict=false lets unknown attributes and elements be skipped, and required=false
 * lets any attribute be absent.
 */
package my.tin.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public  class LocalStation extends BaseModel {


    /**
     * Also runs BaseModel's constructor, which calls initFields to size the values array.
     */
    public LocalStation(){

    }

    @Attribute(name = "type", required = false, empty = "")
    public String type;
    @Attribute(name = "text", required = false, empty = "")
    public String text;
    @Attribute(name = "URL", required = false, empty = "")
    public String URL;
    @Attribute(name = "bitrate", required = false, empty = "")
    public String bitrate;
    @Attribute(name = "reliability", required = false, empty = "")
    public String reliability;
    @Attribute(name = "guide_id", required = false, empty = "")
    public String guide_id;
    @Attribute(name = "subtext", required = false, empty = "")
    public String subtext;
    @Attribute(name = "genre_id", required = false, empty = "")
    public String genre_id;

    @Attribute(name = "formats", required = false, empty = "")
    public String formats;
    @Attribute(name = "show_id", required = false, empty = "")
    public String show_id;
    @Attribute(name = "item", required = false, empty = "")
    public String item;


    @Attribute(name = "image", required = false, empty = "")
    public String image;
    @Attribute(name = "current_track", required = false, empty = "")
    public String current_track;

    @Attribute(name = "now_playing_id", required = false, empty = "")
    public String now_playing_id;


    @Attribute(name = "preset_id", required = false, empty = "")
    public String preset_id;



    @Override
    public String[] initFields(){
        // These 16 column names, _id plus one per XML attribute, size the inherited values array.
        // The parser fills the annotated fields, which are separate from that array, so setValue
        // and getValue neither read nor write them.
        return new String[] {
                "_id",
                "type",
                "text",
                "URL",
                "bitrate",
                "reliability",
                "guide_id",
                "subtext",
                "genre_id",
                "formats",
                "show_id",
                "item",
                "image",
                "current_track",
                "now_playing_id",
                "preset_id"
        };
    }
}
