/*
 * Abstract genre list screen built on the radio list fragment. It swaps in its own layout and list
 * id, reads genre rows from a database table into a genre adapter, and then calls the
 * `setListOnClick` hook so subclasses can wire taps. In `onStart` it binds three buttons found in
 * the activity: one starts a primary genre search in the activity, and two reload the primary or
 * secondary genre table. `showPriPopup` opens a genre dialog that holds this fragment. The load
 * methods use `mListView`, so they need the view to be created first.
 */
package my.tin.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import my.radio.adapter.ItemListGenreAdapter;
import my.radio.database.DBGenreManager;
import my.radio.dialog.GenrePriDialogFragment;
import my.radio.shoutcast.Genre;

import unnamed.AppResources;

public abstract class  BaseGenreFragment extends BaseRadioFragment {
	/**
	 * This static `TAG` hides the inherited field only inside this class; superclass code keeps
	 * logging under its own `TAG`.
	 */
	static final String TAG = BaseGenreFragment.class.getSimpleName();
	/**
	 * Table name passed to the most recent load call.
	 */
	public String mode="";
	

	/**
	 * Rows read from the database; `items` is the copy given to the adapter.
	 */
	List<Genre> genre_ar;
	public ArrayList<Genre> items;
	//-----------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {	 	
		return	super.onCreateView(inflater, container, savedInstanceState);
	}
	//-----------------------------------------------------------------------------------------------------
    @Override
    public	int getBodyViewID() {
		return	AppResources.LayoutRes.fragment_uni_search_history;
    }
    //-----------------------------------------------------------------------------------------------------
    @Override
    public	ListView  getListView() {
		return	(ListView)mBodyView.findViewById(AppResources.ViewIds.listV_genre);
    }
	//-----------------------------------------------------------------------------------------------------
	 public  void loadGenrePrimary(String table,boolean isBackground){
	    	// The message says "table" but logs only the background flag.
	    	Loj.d(TAG,"loadGenrePrimary + table = " + isBackground);
	    	this.mode=table;
	    	int size;
	    	int i;
	    	// Always reads "gene_pri" whatever `table` holds; the argument is only stored in
	    	// `mode`.
	    	genre_ar	=	DBGenreManager.readGenres(getActivity(),"gene_pri");
	    	items = new ArrayList<Genre>();
	    	// Copies the rows one by one into a fresh list, so each load gives the adapter a new
	    	// list.
	    	for (i = 0, size = genre_ar.size(); i < size; ++i) {
				Genre genre	=	genre_ar.get(i);
				items.add(genre);
			}
	    	ItemListGenreAdapter mAdapter = new ItemListGenreAdapter(getActivity(),items);
	    	// A new adapter replaces the previous one on every load, and the `setListOnClick` hook
	    	// runs after it.
	    	mListView.setAdapter(mAdapter);
	    	//----------------------------------------------------------------------------------//
	    	setListOnClick();
	    }
	 public  void loadGenreSecondary(String table,boolean isBackground){
	    	Loj.d(TAG,"loadGenreSecondary table = " + table + " isBackground = " + isBackground);
	    	this.mode=table;
	    	int size;
	    	int i;
	    	// Unlike the primary load, this reads the table named by the argument.
	    	genre_ar	=	DBGenreManager.readGenres(getActivity(),table);
	    	items = new ArrayList<Genre>();
	    	for (i = 0, size = genre_ar.size(); i < size; ++i) {
				Genre genre	=	genre_ar.get(i);
				items.add(genre);
			}
	    	Loj.d(TAG,"items.size " + items.size());
	    	ItemListGenreAdapter mAdapter = new ItemListGenreAdapter(getActivity(),items);
	    	// The `setListOnClick` hook runs after the new adapter is set; the inherited version
	    	// does nothing.
	    	mListView.setAdapter(mAdapter);
	    	//**********************************************************************//
	    	setListOnClick();
	    }
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);	
		Loj.d(TAG,"onActivityCreated");		
    	
	}
	//-----------------------------------------------------------------------------------------------------
	@Override
	public void onStart() {
        super.onStart();
        Loj.d(TAG,"onStart");
		// The buttons are looked up in the activity's view tree. A missing button is only logged.
		// Because `onStart` runs each time the fragment starts, each listener is set again,
		// replacing the previous one.
		Button btnReadGenresPrimary = (Button)getActivity().findViewById(AppResources.ViewIds.btnReadGenresPrimary);
		if(btnReadGenresPrimary!=null)btnReadGenresPrimary.setOnClickListener(
        		new View.OnClickListener() {
					
					 @Override
					 public void onClick(View v) {
						 // The activity runs the primary genre search with false as its flag, then
						 // a debug toast appears.
						 mActivity.execGenresPrimarySearch(false);
						 Toast.makeText(getActivity(), "onClickReadGenresPrimary", Toast.LENGTH_SHORT).show();
					 }
				});
		else Loj.d(TAG,"ERROR: null btnReadGenresPrimary");	
		
		
		Button btnLoadGenresPrimaryDB = (Button)getActivity().findViewById(AppResources.ViewIds.btnLoadGenresPrimaryDB);
		if(btnLoadGenresPrimaryDB!=null)btnLoadGenresPrimaryDB.setOnClickListener(
        		new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // Reloads the list from the primary table.
						 loadGenrePrimary("gene_pri", false);
						 Toast.makeText(getActivity(), "btnLoadGenresPrimaryDB", Toast.LENGTH_SHORT).show();
					 }
				});
		else Loj.d(TAG,"ERROR: null btnReadGenresPrimary");
		
		Button btnReadGenresSecondary = (Button)getActivity().findViewById(AppResources.ViewIds.btnReadGenresSecondary);
		if(btnReadGenresSecondary!=null)btnReadGenresSecondary.setOnClickListener(
        		new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // The secondary table name is fixed to "gene_cate_2nd".
						 loadGenreSecondary("gene_cate_2nd", false);
						 Toast.makeText(getActivity(), "btnReadGenresSecondary", Toast.LENGTH_SHORT).show();
					 }
				});
		else Loj.d(TAG,"ERROR: null btnReadGenresSecondary");
		
	}
	
	//**********************************************************************************************************//
	public static class	AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every instance shares one record of URIs already shown. It
         * only grows, and `contains` scans it linearly.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A 500 ms fade plays only the first time a URI finishes loading; later loads of
                // the same URI show without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	//**********************************************************************************************************//
	
	
	//**********************************************************************************************************//
    public void showPriPopup(View v, 
    		boolean	b_2level, 
    		String genre_id, 
    		String genre_name) {
		Loj.d(TAG,"showPriPopup");
		// Uses this fragment's own fragment manager, which is null when the fragment is not
		// attached; the dialog is then skipped.
		FragmentManager fm = this.getFragmentManager();
		if (fm != null) {
			final FragmentTransaction ft = fm.beginTransaction();
			// Create and show the dialog.
			GenrePriDialogFragment newFragment = GenrePriDialogFragment.newInstance(this, 
					8457348, 
					b_2level,
					genre_id, 
					genre_name);
			
			// Container id 0 adds the dialog without placing it in a view.
			// `commitAllowingStateLoss` lets the commit happen even after state is saved, but then
			// the add may be lost on restore.
			ft.add(0, newFragment, "PriPopup");
			ft.commitAllowingStateLoss();
		}
    }
}
