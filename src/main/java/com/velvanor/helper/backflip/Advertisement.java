/*
 * Describes one loaded ad: the image to show and the URL it links to.
 */
package com.velvanor.helper.backflip;

import android.graphics.drawable.Drawable;

public interface Advertisement {
    Drawable getImageDrawable();
    String getLinkUrl();
}
