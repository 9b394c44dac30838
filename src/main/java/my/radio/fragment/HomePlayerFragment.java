/*
 * Shows the current track in a small strip with cover art, title, artist and a play/pause toggle,
 * and hands taps on the art or info area to the host activity's full player. All display work goes
 * through updateNowPlaying. That method reads track state from the service handle mService, and
 * until that handle is set and reports an audio id other than -1 it only makes the strip visible.
 * mService is written in onServiceConnected and cleared in onDestroy. The broadcast receiver is
 * registered in onResume and unregistered in onPause, so these two calls must stay paired. doStop
 * lets callers stop playback through the same handle.
 */
package my.radio.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.dbgutil.Loj;

import my.base.activity.BaseCompatActivity;

import unnamed.AppResources;
import unnamed.PlaybackLauncher;
import unnamed.PlaybackService;

/**
 * Mini player strip: binds to the playback service for its whole life (onCreate to onDestroy) and
 * refreshes on service connect, on resume and on playback broadcasts.
 */
public class HomePlayerFragment extends android.support.v4.app.Fragment implements android.content.ServiceConnection {

    static final String TAG = "HomePlayerFragment";
    /**
     * Returned by bindService in onCreate and handed back to unbindService in onDestroy; it is the
     * only thing needed to release the binding.
     */
    private PlaybackLauncher.ServiceToken mToken = null;
    /**
     * Null until onServiceConnected runs and again after onDestroy; updateNowPlaying and doStop
     * check it before any service call.
     */
    private PlaybackService mService = null;
    private android.view.View mView, mViewInfo;
    private android.widget.ImageView mCoverart, mPauseButton;
    private android.widget.TextView mTitle, mArtist;

    public HomePlayerFragment() {

    }

    public void onCreate(Bundle savedInstanceState) {
        Loj.d("TAG", "onCreate");
        super.onCreate(savedInstanceState);
        // The connection result arrives asynchronously through onServiceConnected, so the views
        // may be drawn before any service is available.
        mToken = PlaybackLauncher.bindService(getActivity(), this);

    }

    // Called to create the content view for this Fragment
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Loj.d("TAG", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mView = inflater.inflate(AppResources.LayoutRes.fragment_home_player,
                container, false);

        mCoverart = (android.widget.ImageView)mView.findViewById(AppResources.ViewIds.coverart);
        // Both the cover art and the info area open the full player by casting the host to
        // BaseCompatActivity, so this fragment can only live in a subclass of it.
        mCoverart.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                FragmentActivity  currentActivity =  getActivity();
                String name = currentActivity.getClass().getName();
                Loj.d("TAG", "mCoverart onClick from " + name);
                ((BaseCompatActivity)currentActivity).gotoPlayerActivity();
            }
        });
        mTitle = (android.widget.TextView)mView.findViewById(AppResources.ViewIds.title);
        mArtist= (android.widget.TextView)mView.findViewById(AppResources.ViewIds.artist);
        mPauseButton = (android.widget.ImageView) mView.findViewById(AppResources.ViewIds.play_pause_button);
        mViewInfo = mView.findViewById(AppResources.ViewIds.playing_radio_info);
        mViewInfo.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                FragmentActivity  currentActivity =  getActivity();
                String name = currentActivity.getClass().getName();
                Loj.d("TAG", "mViewInfo onClick from " + name);
                ((BaseCompatActivity)currentActivity).gotoPlayerActivity();
            }
        });

        return mView;

    }

    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        Loj.d("TAG", "onAttach");

    }


    public void onActivityCreated(Bundle savedInstanceState) {
        Loj.d("TAG", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // If the service has not connected yet, this call only makes the strip visible; the track
        // details follow from onServiceConnected.
        updateNowPlaying();
    }

    public void onStart() {
        super.onStart();
        Loj.d("TAG", "onStart");
    }

    public void onResume() {
        super.onResume();
        Loj.d("TAG", "onResume");
        // Each of the three actions triggers the same full refresh, because the receiver never
        // reads the intent.
        IntentFilter f = new IntentFilter();
        f.addAction("net.ralronia.ffmpg.radio.playstatechanged");
        f.addAction("net.ralronia.ffmpg.radio.metachanged");
        f.addAction("net.ralronia.ffmpg.radio.queuechanged");
        //fragment need 'getActivity()'
        getActivity().registerReceiver(mTrackListListener, f);
        // The host hides home_player_layout in its onResume; this runs after it (onPostResume).
        updateNowPlaying();
    }

    public void onPause() {
        super.onPause();
        Loj.d("TAG", "onPause");
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(mTrackListListener);
    }

    public void onStop() {
        super.onStop();
        Loj.d("TAG", "onStop");
    }

    public void onDestroyView() {
        super.onDestroyView();
        Loj.d("TAG", "onDestroyView");
    }

    public void onDestroy() {
        Loj.d("TAG", "onDestroy");

        // Releases the binding taken in onCreate; nulling mService makes later refresh or stop
        // calls skip the service.
        PlaybackLauncher.unbindService(mToken);
        mService = null;
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
        Loj.d("TAG", "onDetach");
    }

    // ServiceConnection interface.

    public void onServiceConnected(ComponentName cn, android.os.IBinder obj) {
        Loj.d("TAG", "onServiceConnected");
        // Wraps the binder in the service interface; calls through it can throw RemoteException,
        // which updateNowPlaying and doStop catch.
        mService = PlaybackService.Stub.asInterface(obj);
        updateNowPlaying();
    }

    public void onServiceDisconnected(ComponentName cn) {
        Loj.d("TAG", "onServiceDisconnected");
    }

    /**
     * Registered only between onResume and onPause, so playback broadcasts update the strip only
     * while the fragment is resumed.
     */
    private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context,
                              android.content.Intent intent) {
            Loj.d(TAG, "onReceive");
            updateNowPlaying();
        }

    };

    /**
     * Redraws the strip from live service queries, and skips filling the views when no service is
     * bound or getAudioId returns -1. Cover art is loaded only when the 'retrievealbumart'
     * preference is true (default false) and the id is non-negative; otherwise albumArt stays null
     * and the art view is hidden. Example: id 42 with the preference off leaves albumArt null, so
     * mCoverart becomes GONE while title and artist are still filled in.
     */
    private void updateNowPlaying() {
        Loj.d("TAG", "updateNowPlaying");
        FragmentActivity activity = getActivity();
        android.view.View playerLayout = activity.findViewById(
                AppResources.ViewIds.home_player_layout);
        // Looked up in the activity's view hierarchy, not this fragment's view, so the host layout
        // must contain this id.
        playerLayout.setVisibility(View.VISIBLE);
        try {
            if (mService != null && mService.getAudioId() != -1) {
                android.graphics.drawable.Drawable albumArt = null;
                if (android.preference.PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getBoolean("retrievealbumart", false)) {
                    if (mService.getAudioId() >= 0) {
                        // The placeholder is handed to loadAlbumArt as its default drawable, with
                        // filtering and dithering turned off.
                        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(getActivity().getResources(), AppResources.DrawableIds.albumart_mp_unknown_list);
                        android.graphics.drawable.BitmapDrawable defaultArt = new android.graphics.drawable.BitmapDrawable(getActivity().getResources(), bitmap);
                        defaultArt.setFilterBitmap(false);
                        defaultArt.setDither(false);
                        albumArt = PlaybackLauncher.loadAlbumArt(
                                getActivity(), mService.getAudioId(), defaultArt, true);
                    }
                }
                if (albumArt == null) {
                    mCoverart.setVisibility(View.GONE);

                } else {
                    mCoverart.setVisibility(View.VISIBLE);
                    mCoverart.setImageDrawable(albumArt);
                }

                // Selection is what starts marquee scrolling when a TextView's layout sets
                // ellipsize to marquee.
                mTitle.setSelected(true);
                mArtist.setSelected(true);
                String title = mService.getTrackName();
                String artist = mService.getArtistName();

                // A null or empty title shows a fixed 'unavailable' string; a null or empty artist
                // is replaced by the album name, which is shown as returned.
                if (title != null && !title.equals("")) {
                    mTitle.setText(title);
                } else {
                    mTitle.setText(AppResources.StringIds.widget_one_track_info_unavailable);
                }
                if (artist == null || artist.equals(""))
                    artist = mService.getAlbumName();
                mArtist.setText(artist);
                mPauseButton.setVisibility(View.VISIBLE);
                // The icon shows the action a tap will perform: pause while playing, play
                // otherwise.
                if (mService.isPlaying())
                    mPauseButton.setImageResource(AppResources.DrawableIds.btn_playerpreview_pause);
                else
                    mPauseButton.setImageResource(AppResources.DrawableIds.btn_playerpreview_play);
                // A new listener replaces the old one on every refresh; it asks isPlaying at tap
                // time, so a stale icon still toggles the real state.
                mPauseButton
                        .setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(android.view.View v) {
                                try {
                                    if (mService.isPlaying())
                                        mService.pause();
                                    else
                                        mService.play();
                                } catch (android.os.RemoteException ex) {

                                }
                            }
                        });

            }
        } catch (android.os.RemoteException ex) {
            Loj.d("TAG", "RemoteException");
        }
    }

    /**
     * Stops playback through the bound service; with no connection it does nothing, and a
     * RemoteException is only logged.
     */
    public void doStop() {
        Loj.d("TAG", "doStop");
        try {
            if (mService != null) {
                mService.stop();
            }
        } catch (android.os.RemoteException ex) {
            Loj.d("TAG", ex.getMessage());
        }
    }
}
