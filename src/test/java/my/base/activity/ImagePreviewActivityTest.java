/*
 * Builds ImagePreviewActivity with a 40x30 bitmap in its "bitmap" extra and checks that the
 * preview ImageView shows that same Bitmap object. assertSame compares identity, so a copied,
 * decoded or scaled bitmap would fail.
 */
package my.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.R;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

	@Test
	public void imagePreviewShowsTheBitmapExtra() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class).putExtra("bitmap", bitmap);
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
		ImageView image = (ImageView) preview.findViewById(R.id.ivPreview);
		assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}
