/*
 * Shows one Bitmap, passed in the launching intent under the bitmap extra, in the
 * activity_image_view layout.
 */
package my.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import unnamed.AppResources;

public class ImagePreviewActivity extends Activity {
    private ImageView ivPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_image_view);

        Intent intent = getIntent();
        // A missing extra gives null, and setImageBitmap(null) leaves the image view empty.
        Bitmap bitmap = intent.getParcelableExtra("bitmap");

        ivPreview = (ImageView) findViewById(AppResources.ViewIds.ivPreview);
        ivPreview.setImageBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu has no entries.
        return true;
    }
}
