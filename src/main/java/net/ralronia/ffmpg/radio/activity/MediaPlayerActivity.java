/*
 * Shows and controls what PlaybackService plays while the screen is started. onStart registers for
 * the service's play-state, metadata and queue broadcasts and binds to the service; onStop undoes
 * both and drops the service reference. updateNowPlaying reads everything from the service and
 * rewrites all views; it runs on start, on connect and disconnect, and on each broadcast. The
 * buttons act only while the service is bound.
 */
package net.ralronia.ffmpg.radio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.dbgutil.Loj;

import my.tin.activity.HomePageActivity;

import unnamed.PlaybackLauncher;
import unnamed.PlaybackService;
import unnamed.R;

/**
 * The player screen: shows the stream PlaybackService plays, with play/pause and stop. Back goes
 * to the home screen, telling it the player was the caller.
 */
public class MediaPlayerActivity extends Activity implements ServiceConnection {
	static final String TAG = "MediaPlayerActivity";

	/**
	 * Returned by bindToService in onStart and handed back to unbindFromService in onStop.
	 */
	private PlaybackLauncher.ServiceToken mToken;
	/**
	 * Non-null only from onServiceConnected until onServiceDisconnected or onStop; every use
	 * checks for null first.
	 */
	private PlaybackService mService;
	private ImageView mLogo;
	private TextView mStation, mNowPlaying, mGenre, mStatus;
	private Button mPlayPause, mStop;

	/**
	 * Each of the three actions triggers a full refresh; the intent's extras are not read.
	 */
	private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Loj.d(TAG, "onReceive " + intent.getAction());
			updateNowPlaying();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player);
		setTitle(R.string.player_screen_title);
		mLogo = (ImageView) findViewById(R.id.player_logo);
		mStation = (TextView) findViewById(R.id.player_station);
		mNowPlaying = (TextView) findViewById(R.id.player_now_playing);
		mGenre = (TextView) findViewById(R.id.player_genre);
		mStatus = (TextView) findViewById(R.id.player_status);
		mPlayPause = (Button) findViewById(R.id.player_play_pause);
		mStop = (Button) findViewById(R.id.player_stop);
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A tap before the service connects does nothing.
					if (mService == null) return;
					if (mService.isPlaying()) {
						mService.pause();
					} else {
						mService.play();
					}
				} catch (RemoteException e) {
					Loj.e(TAG, e.toString());
				}
			}
		});
		mStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mService != null) mService.stop();
				} catch (RemoteException e) {
					Loj.e(TAG, e.toString());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter();
		f.addAction(PlaybackService.PLAYSTATE_CHANGED);
		f.addAction(PlaybackService.META_CHANGED);
		f.addAction(PlaybackService.QUEUE_CHANGED);
		// From TIRAMISU on, the receiver is registered as not exported, so only broadcasts sent
		// from within this app reach it; older releases take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mStatusListener, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mStatusListener, f);
		}
		mToken = PlaybackLauncher.bindToService(this, this);
		// Refreshes at once; while mService is still null this shows the idle state, and
		// onServiceConnected refreshes again.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onStart; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(mStatusListener);
		PlaybackLauncher.unbindFromService(mToken);
		mToken = null;
		// Cleared so that button taps after onStop do nothing until the next connection.
		mService = null;
		super.onStop();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Loj.d(TAG, "onServiceConnected");
		// Every call on the returned interface can throw RemoteException, which each caller here
		// catches and logs.
		mService = PlaybackService.Stub.asInterface(binder);
		updateNowPlaying();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Loj.d(TAG, "onServiceDisconnected");
		mService = null;
		updateNowPlaying();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, HomePageActivity.class);
		intent.putExtra("CALLER", MediaPlayerActivity.class.getSimpleName());
		// The home screen reads CALLER in onCreate only: clear-top (without single-top) finishes
		// the one in the task and creates it again with this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void updateNowPlaying() {
		try {
			// An id of -1, from the service or because none is bound, is treated as nothing
			// playing.
			long id = mService == null ? -1 : mService.getAudioId();
			if (id == -1) {
				mStation.setText(R.string.player_nothing_playing);
				mNowPlaying.setText("");
				mGenre.setText("");
				mStatus.setText(R.string.player_status_idle);
				mPlayPause.setText(R.string.player_play);
				mPlayPause.setEnabled(false);
				mStop.setEnabled(false);
				mLogo.setVisibility(View.GONE);
				return;
			}
			String name = mService.getTrackName();
			// A null or empty track name falls back to the same text as the idle state.
			if (name == null || name.length() == 0) {
				mStation.setText(R.string.player_nothing_playing);
			} else {
				mStation.setText(name);
			}
			mNowPlaying.setText(mService.getArtistName());
			mGenre.setText(mService.getAlbumName());
			boolean playing = mService.isPlaying();
			mStatus.setText(playing ? R.string.player_status_playing : R.string.player_status_idle);
			mPlayPause.setText(playing ? R.string.player_pause : R.string.player_play);
			mPlayPause.setEnabled(true);
			mStop.setEnabled(true);
			Drawable logo = null;
			// Album art is loaded only when the "retrievealbumart" preference is true; it is false
			// when never set.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("retrievealbumart", false)) {
				logo = PlaybackLauncher.loadAlbumArt(this, id, null, false);
			}
			// A null drawable clears any earlier image, and the view is then hidden.
			mLogo.setImageDrawable(logo);
			mLogo.setVisibility(logo == null ? View.GONE : View.VISIBLE);
		} catch (RemoteException e) {
			Loj.e(TAG, e.toString());
		}
	}
}
