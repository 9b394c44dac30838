/*
 * A loaded ad: the image to show and the link that a tap opens.
 */
package com.velvanor.android.interstitialad;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface InterstitialAdSpec {
    Uri getLinkUri();
    Drawable getImageDrawable();
}
