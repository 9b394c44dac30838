package unnamed;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import common.dbgutil.Loj;

import net.ralronia.ffmpg.radio.bean.UriBean;

/**
 * Plays a queue of StreamDatabase ids with MediaPlayer, one at a time from the current position;
 * when an entry fails or ends the next one is tried. Clients in this process reach it through
 * Stub.asInterface on the binder they are given. Every change is broadcast.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	static final String TAG = "PlaybackService";

	public static final String PLAYSTATE_CHANGED = "net.ralronia.ffmpg.radio.playstatechanged";
	public static final String META_CHANGED = "net.ralronia.ffmpg.radio.metachanged";
	public static final String QUEUE_CHANGED = "net.ralronia.ffmpg.radio.queuechanged";

	/** Extras of the start intent: the ids to play (long[]) and the position to start at (int). */
	public static final String EXTRA_IDS = "ids";
	public static final String EXTRA_POSITION = "position";

	private static final int IDLE = 0;
	private static final int PREPARING = 1;
	private static final int STARTED = 2;
	private static final int PAUSED = 3;

	/**
	 * asInterface works only in this process, because a binder from another process is not a Stub
	 * instance and gives null.
	 */
	private final IBinder mBinder = new Stub(this);
	private MediaPlayer mPlayer;
	private int mState = IDLE;
	/**
	 * With an empty queue and position -1, play() does nothing.
	 */
	private long[] mQueue = new long[0];
	private int mPosition = -1;
	private UriBean mCurrent;

	/**
	 * The binder handed to bound clients; asInterface gives back the service itself.
	 */
	public static class Stub extends Binder {
		private final PlaybackService mService;

		Stub(PlaybackService service) {
			mService = service;
		}

		/** The service behind this binder, or null for any other binder (or none). */
		public static PlaybackService asInterface(IBinder obj) {
			return obj instanceof Stub ? ((Stub) obj).mService : null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no EXTRA_IDS, or a restart with a null intent, leaves the current queue
		// playing.
		if (intent != null && intent.hasExtra(EXTRA_IDS)) {
			long[] ids = intent.getLongArrayExtra(EXTRA_IDS);
			open(ids == null ? new long[0] : ids, intent.getIntExtra(EXTRA_POSITION, 0));
		}
		// The service is not recreated after being killed, so its queue is lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Loj.d(TAG, "onDestroy");
		releasePlayer();
		super.onDestroy();
	}

	/** Replaces the queue and plays it from pos. */
	void open(long[] ids, int pos) {
		Loj.d(TAG, "open " + ids.length + " ids at " + pos);
		// The array is copied so the caller can't change the queue afterwards.
		mQueue = ids.clone();
		notifyChange(QUEUE_CHANGED);
		playAt(pos);
	}

	/** The id being played (or last played), -1 when nothing is queued. */
	public long getAudioId() throws RemoteException {
		return mCurrent == null ? -1 : mCurrent.getId();
	}

	/** The station's name. */
	public String getTrackName() throws RemoteException {
		if (mCurrent == null) return null;
		// An empty name counts as missing and falls back to the nickname.
		if (mCurrent.getName() != null && mCurrent.getName().length() > 0) return mCurrent.getName();
		return mCurrent.getNickname() == null ? null : mCurrent.getNickname().toString();
	}

	/** What the station plays now: the directory's current track, else the playlist's title. */
	public String getArtistName() throws RemoteException {
		if (mCurrent == null) return null;
		if (mCurrent.getCt() != null && mCurrent.getCt().length() > 0) return mCurrent.getCt();
		return mCurrent.getTitle();
	}

	/** The station's genres. */
	public String getAlbumName() throws RemoteException {
		return mCurrent == null ? null : mCurrent.getGenre();
	}

	/** True while playing or about to (preparing). */
	public boolean isPlaying() throws RemoteException {
		// PREPARING counts so screens show playing while a stream buffers.
		return mState == STARTED || mState == PREPARING;
	}

	public void pause() throws RemoteException {
		if (mState == STARTED) {
			mPlayer.pause();
			mState = PAUSED;
		} else if (mState == PREPARING) {
			// A preparing MediaPlayer can't be paused, so it is released. play() then prepares the
			// same entry again.
			releasePlayer();
		} else {
			// IDLE and PAUSED are left as they are, with no broadcast.
			return;
		}
		notifyChange(PLAYSTATE_CHANGED);
	}

	/** Resumes a paused stream, or prepares the current entry again. */
	public void play() throws RemoteException {
		if (mState == PAUSED) {
			mPlayer.start();
			mState = STARTED;
			notifyChange(PLAYSTATE_CHANGED);
		} else if (mState == IDLE && mPosition >= 0) {
			playAt(mPosition);
		}
	}

	/** Stops and releases the player; the queue stays, so play() starts the entry again. */
	public void stop() throws RemoteException {
		if (mState == IDLE) return;
		releasePlayer();
		notifyChange(PLAYSTATE_CHANGED);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Loj.d(TAG, "onPrepared " + mCurrent);
		mp.start();
		mState = STARTED;
		notifyChange(PLAYSTATE_CHANGED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Loj.e(TAG, "onError what=" + what + " extra=" + extra + " " + mCurrent);
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		// A failing entry is skipped, never retried.
		next();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Loj.d(TAG, "onCompletion " + mCurrent);
		next();
	}

	/** Goes on with the next entry; after the last one, stops. */
	private void next() {
		releasePlayer();
		// After the last entry mPosition stays on it, so play() restarts that one.
		if (mPosition + 1 < mQueue.length) {
			playAt(mPosition + 1);
		} else {
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	/** Prepares entry pos of the queue; an entry that can't be read or opened is skipped. */
	private void playAt(int pos) {
		// Any earlier player is released first, so two never run at once.
		releasePlayer();
		// A position outside the queue runs no loop and leaves mPosition as it was.
		for (; pos >= 0 && pos < mQueue.length; pos++) {
			mPosition = pos;
			StreamDatabase db = new StreamDatabase(this);
			try {
				mCurrent = db.findById(mQueue[pos]);
			} finally {
				db.close();
			}
			// This is sent for every entry tried, including rows that are missing.
			notifyChange(META_CHANGED);
			// A queued id with no row left is skipped.
			if (mCurrent == null) continue;
			MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.setOnCompletionListener(this);
			try {
				player.setDataSource(this, mCurrent.getUri());
				// mPlayer is set before prepareAsync so pause() and stop() can release a player
				// that is still preparing.
				mPlayer = player;
				mState = PREPARING;
				player.prepareAsync();
				notifyChange(PLAYSTATE_CHANGED);
				return;
			} catch (Exception e) {
				Loj.e(TAG, "cannot open " + mCurrent.getUri() + ": " + e);
				player.release();
				mPlayer = null;
				mState = IDLE;
			}
		}
		// This is reached only when no entry from pos onward could be opened; the state is IDLE.
		notifyChange(PLAYSTATE_CHANGED);
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// The state becomes IDLE even when there was no player.
		mState = IDLE;
	}

	private void notifyChange(String what) {
		// The broadcast carries only the action. Receivers ask the service for the details.
		sendBroadcast(new Intent(what));
	}
}
