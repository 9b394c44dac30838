package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import common.dbgutil.Loj;

import java.io.File;
import java.util.List;

import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;
import net.ralronia.ffmpg.radio.bean.UriBean;

/**
 * Starts and binds PlaybackService for the screens, and finds a stream's logo for them.
 */
public class PlaybackLauncher {
	static final String TAG = "PlaybackLauncher";

	/** A binding made by bindToService, to be handed back to unbindFromService. */
	public static class ServiceToken {
		final Context mContext;
		final ServiceConnection mConnection;

		ServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	/**
	 * Plays the StreamDatabase entries ids from pos in PlaybackService and opens the player screen.
	 */
	public static void launch(Context context, long[] ids, int pos) {
		// Nothing is started and no screen opens.
		if (context == null || ids == null || ids.length == 0) {
			Loj.w(TAG, "nothing to launch");
			return;
		}
		Intent service = new Intent(context, PlaybackService.class);
		service.putExtra(PlaybackService.EXTRA_IDS, ids);
		// pos is not checked here. An out-of-range position makes the service play nothing.
		service.putExtra(PlaybackService.EXTRA_POSITION, pos);
		// The service is started, not only bound, so it keeps running when the player screen
		// unbinds.
		context.startService(service);

		Intent player = new Intent(context, MediaPlayerActivity.class);
		// If a player screen already exists in the task, the screens above it are closed instead
		// of stacking another.
		player.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			// A context that is not an Activity (a service or the application) can only start an
			// activity in a new task.
			player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(player);
	}

	/** Binds the connection to PlaybackService (created if needed); null when it can't be bound. */
	public static ServiceToken bindToService(Context context, ServiceConnection connection) {
		if (context == null) return null;
		// BIND_AUTO_CREATE creates the service when it is not running. On false, nothing is bound
		// and no token is made.
		if (context.bindService(new Intent(context, PlaybackService.class), connection, Context.BIND_AUTO_CREATE)) {
			// The token keeps the binding context, because unbinding must go through that same
			// context.
			return new ServiceToken(context, connection);
		}
		Loj.e(TAG, "cannot bind PlaybackService");
		return null;
	}

	/** Same as bindToService. */
	public static ServiceToken bindService(Activity activity, ServiceConnection connection) {
		return bindToService(activity, connection);
	}

	/** Releases a binding; null (nothing bound) is fine. */
	public static void unbindFromService(ServiceToken token) {
		if (token == null) return;
		try {
			token.mContext.unbindService(token.mConnection);
		} catch (IllegalArgumentException e) {
			Loj.w(TAG, "not bound: " + e.getMessage());
		}
	}

	/** Same as unbindFromService. */
	public static void unbindService(ServiceToken token) {
		unbindFromService(token);
	}

	/**
	 * The logo of the stream audioId when it is at hand (a local file, or in the image loader's
	 * memory or disk cache); otherwise dflt if allowDefault, else null. Reads no network.
	 */
	public static Drawable loadAlbumArt(Context context, long audioId, BitmapDrawable dflt, boolean allowDefault) {
		Drawable fallback = allowDefault ? dflt : null;
		// A negative id (getAudioId gives -1 when nothing is queued) never reaches the database.
		if (context == null || audioId < 0) return fallback;
		// The helper is opened and closed on every call.
		StreamDatabase db = new StreamDatabase(context);
		UriBean bean;
		try {
			bean = db.findById(audioId);
		} finally {
			db.close();
		}
		String logo = bean == null ? null : bean.getLogo();
		if (logo == null || logo.length() == 0) return fallback;

		Bitmap bitmap = null;
		Uri uri = Uri.parse(logo);
		// A logo with no scheme is taken as a plain file path.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			bitmap = BitmapFactory.decodeFile(uri.getPath());
		} else {
			ImageLoader loader = ImageLoader.getInstance();
			// Until the image loader is initialised no cache is consulted, so only file logos can
			// show.
			if (loader.isInited()) {
				List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(logo, loader.getMemoryCache());
				if (!cached.isEmpty()) {
					// The first cached bitmap is used, whatever size it was cached at.
					bitmap = cached.get(0);
				} else {
					File file = loader.getDiskCache().get(logo);
					if (file != null && file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
				}
			}
		}
		return bitmap == null ? fallback : new BitmapDrawable(context.getResources(), bitmap);
	}
}
