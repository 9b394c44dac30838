package my.radio.struct;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image constants shared by the list screens and the image-loader options every row uses.
 */
public class ConstAndStatics {

    /**
     * Placeholder shown for a row without a logo (an image shipped under assets/icon/).
     */
    public static final String NO_IMAGE_URL = "assets://icon/noimage.png";

    /**
     * The era icons shipped under assets/icon/.
     */
    public static final String[] IMAGES = new String[] {
            "assets://icon/music_30s.png",
            "assets://icon/music_40s.png",
            "assets://icon/music_50s.png",
            "assets://icon/music_60s.png",
            "assets://icon/music_70s.png",
            "assets://icon/music_80s.png",
            "assets://icon/music_90s.png",
            "assets://icon/music_00s.png",
    };

    /**
     * Rows are recycled, so a view is cleared before its new image loads; images are kept in
     * memory and on disk.
     */
    public static DisplayImageOptions buildUniversalimageloaderOptions() {
        // Each call builds new options. RGB_565 takes 2 bytes per pixel instead of 4 but has no
        // alpha channel. considerExifParams turns images to their EXIF orientation.
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
