/*
 * Supplies a home-icon ad as the fragment's whole view: onCreateView builds a HomeIconAdView from
 * the homeicon_mentos_app_id resource, makes it visible, starts a load from a fixed address and
 * returns it. The other lifecycle overrides call the superclass and only log.
 */
package my.radio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvanor.android.homeiconad.HomeIconAdView;

import common.dbgutil.Loj;

import my.base.activity.BaseCompatActivity;

import unnamed.R;

public class HomeIconFragment extends Fragment {
	static final String	TAG = "HomeIconFragment";
	@Override
	public View onCreateView(
	  LayoutInflater inflater, ViewGroup container
	  , Bundle savedInstanceState) {
		Loj.d("TAG", "onCreateView");

		// A new ad view is built each time the view is created, so a recreated view loads again.
		final HomeIconAdView homeIconAdView
		  = new HomeIconAdView(getActivity()
		  , getString(R.string.homeicon_mentos_app_id));
			
		homeIconAdView.setVisibility(View.VISIBLE);
		BaseCompatActivity activity = (BaseCompatActivity) getActivity();
		// The load is started before the view is returned, so it begins before the view is
		// attached to a parent.
		homeIconAdView.load("http://ad.example/ad/?id=net.ralronia.ffmpg.radio");
		return homeIconAdView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Loj.d("TAG", "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Loj.d("TAG", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Loj.d("TAG", "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Loj.d("TAG", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Loj.d("TAG", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Loj.d("TAG", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Loj.d("TAG", "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Loj.d("TAG", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Loj.d("TAG", "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Loj.d("TAG", "onDetach");
	}

}
