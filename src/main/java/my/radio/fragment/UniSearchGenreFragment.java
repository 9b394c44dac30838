/*
 * Lists radio genres read from the local genre database and turns a tap on a row into either a
 * genre dialog or a station load in the host activity. onCreateView registers the fragment with
 * HomePageActivity and binds an empty list. loadGenrePrimary and loadGenreSecondary each replace
 * the adapter and click listener and store a table name in mode, which the tap handlers check to
 * choose an action. A primary-genre tap opens GenrePriDialogFragment aimed at this fragment, and
 * its answer comes back through onActivityResult. That method sets the global State and calls the
 * activity. Both load methods use the view kept by onCreateView, so they only work after it has
 * run.
 */
package my.radio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import my.radio.ctrl.State;
import my.radio.database.DBGenreManager;
import my.radio.dialog.GenrePriDialogFragment;
import my.radio.shoutcast.Genre;
import my.radio.struct.ConstAndStatics;
import my.radio.struct.ScreenSpec;
import my.tin.activity.HomePageActivity;

import unnamed.AppResources;

public class  UniSearchGenreFragment extends Fragment {
    final static String TAG = UniSearchGenreFragment.class.getSimpleName();
    public final static  int INDEX = 0;
    /**
     * Holds the table name given to the last load call; the tap handlers compare it with
     * "gene_pri" and the "_2nd" names. It stays empty until a load method runs.
     */
    private String mode="";
    /**
     * Rows from the last database read; a tapped position indexes straight into this list because
     * items copies it in the same order.
     */
    List<Genre> genre_ar;
    HomePageActivity  mActivity;
    private ArrayList<Genre> items;
    private View v;
    public String[] imageUrls = ConstAndStatics.IMAGES;
    private ScreenSpec screenSpec = new ScreenSpec(-1);

    public ScreenSpec getScreenSpec() {
        return screenSpec;
    }

    public void setScreenSpec(ScreenSpec screenSpec) {
        this.screenSpec = screenSpec;
    }


    @Override
    public View onCreateView  (
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        Loj.d(TAG,"onCreateView");
        // The cast needs the host to be HomePageActivity, otherwise it throws ClassCastException.
        // Storing this fragment on the activity lets the activity call the load methods.
        mActivity = (HomePageActivity)getActivity();
        mActivity.mUniSearchGenreFragment = this;
        // Kept in a field so the load methods can find the list view again later.
        v = inflater.inflate(AppResources.LayoutRes.fragment_uni_search_history , parent, false);
        items = new ArrayList<Genre>();
        ListView listView = (ListView)v.findViewById(AppResources.IdRes.listV_genre);
        listView.setAdapter (new ItemListGenreAdapter(getActivity(), items));
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Loj.d(TAG,"onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Loj.d(TAG,"onCreate");
    }

    /**
     * The rows always come from the "gene_pri" table; secondPriMode only sets mode, and
     * isBackground is only logged. Called as loadGenrePrimary("gene_pri", false), taps open the
     * popup; with any other mode, a tap matches no branch and does nothing.
     */
    public void loadGenrePrimary (String secondPriMode, boolean isBackground ) {
        Loj.d(TAG,"loadGenrePrimary + table = " + isBackground);
        int item_idx=0;

        mode = secondPriMode;
        genre_ar =  DBGenreManager.readGenres(getActivity() ,"gene_pri");

        items = new ArrayList<Genre>();
        int size = genre_ar.size();
        for (item_idx = 0; item_idx<size; item_idx++)
        {
            Genre accGenre = genre_ar.get(item_idx);
            items.add(accGenre);
        }

        // A new adapter and a new click listener replace those set by onCreateView or by an
        // earlier load.
        ListView p_listView = (ListView)v.findViewById(AppResources.IdRes.listV_genre);
        p_listView.setAdapter (new ItemListGenreAdapter(getActivity(), items));
        p_listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(genre_ar!=null)
                {
                    Genre genre = genre_ar.get(position);
                    if(mode.equals("gene_pri"))
                    {
                        // haschildren is a string, so only the exact text "true" gives true. Both
                        // branches open the same dialog and pass the flag through.
                        Boolean hasChildren   =   genre.haschildren.equals("true") ? true : false;
                        if(hasChildren){
                            showPriPopup(view, genre.haschildren.equals("true")?true:false, genre.id, genre.name);
                        }
                        else{
                            showPriPopup(view, genre.haschildren.equals("true") ?true:false, genre.id, genre.name);
                        }
                    }
                }
            }
        });

    }

    /**
     * Unlike the primary loader, this one reads the table named by selected_gene and also stores
     * that name as the mode. For example, the button's "gene_cate_2nd" loads that table, and a tap
     * then sets ST_CATE_GET_2ND_STATIONS and asks for the genre's stations from "sta_category".
     */
    public void loadGenreSecondary(String selected_gene , boolean isBackground)
    {
        Loj.d(TAG,"loadGenreSecondary table = " + selected_gene +" isBackground = " +isBackground);
        int item_idx=0;
        mode = selected_gene;
        genre_ar =  DBGenreManager.readGenres(getActivity() ,selected_gene);

        items = new ArrayList<Genre>();
        int size = genre_ar.size();
        for (item_idx = 0; item_idx<size; item_idx++)
        {
            Genre accGenre = genre_ar.get(item_idx);
            items.add(accGenre);
        }
        Loj.d(TAG,"items.size " + items.size());

        ListView s_listView = (ListView)v.findViewById(AppResources.IdRes.listV_genre);
        s_listView.setAdapter (new ItemListGenreAdapter(getActivity(), items));
        s_listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(genre_ar!=null)
                {
                    Genre genre = genre_ar.get(position);
                    if(mode.equals("gene_pri"))
                    {
                        Boolean hasChildren   =   genre.haschildren.equals("true") ? true : false;
                        if(hasChildren){
                            showPriPopup(view, genre.haschildren.equals("true")?true:false, genre.id, genre.name);
                        }
                        else{
                            showPriPopup(view, genre.haschildren.equals("true") ?true:false, genre.id, genre.name);
                        }
                    }
                    else
                    {
                        // The current state is read only for the log line.
                        String current_state = State.get();
                        Loj.d(TAG,"call readGenreStations " + genre.name + " at state " + current_state);

                    // Each secondary table maps to its own state and station table. A mode that
                    // matches none of the three changes no state and loads nothing.
                    if(mode.equals("gene_times_2nd"))
                        {
                            State.set("ST_TIMES_GET_STATIONS");
                            mActivity.readGenreStations(genre.name, "sta_times", false);
                        }

                    else if(mode.equals("gene_local_2nd"))
                        {
                            State.set("ST_LOCAL_RADIO_GET_STATIONS");
                            mActivity.readGenreStations(genre.name, "sta_local", false);
                        }

                    else if(mode.equals("gene_cate_2nd"))
                        {
                            State.set("ST_CATE_GET_2ND_STATIONS");
                            mActivity.readGenreStations(genre.name, "sta_category", false);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loj.d(TAG,"onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Loj.d(TAG,"onStart");

        // These buttons are looked up in the activity's layout, not in this fragment's view. They
        // may be absent, so each lookup is null-checked and a missing button is only logged.
        Button btnReadGenresPrimary = (Button) getActivity().findViewById(AppResources.IdRes.btnReadGenresPrimary);
        if (btnReadGenresPrimary != null) {
            btnReadGenresPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the activity to run the primary genre search, whereas the next button
                    // only rereads the local "gene_pri" table.
                    mActivity.execGenresPrimarySearch(false);
                    Toast.makeText(getActivity(), "onClickReadGenresPrimary", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Loj.d(TAG, "ERROR: null btnReadGenresPrimary");
        }

        Button btnLoadGenresPrimaryDB = (Button) getActivity().findViewById(AppResources.IdRes.btnLoadGenresPrimaryDB);
        if (btnLoadGenresPrimaryDB != null) {
            btnLoadGenresPrimaryDB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGenrePrimary("gene_pri", false);
                    Toast.makeText(getActivity(), "btnLoadGenresPrimaryDB", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Loj.d(TAG, "ERROR: null btnReadGenresPrimary");
        }

        Button btnReadGenresSecondary = (Button) getActivity().findViewById(AppResources.IdRes.btnReadGenresSecondary);
        if (btnReadGenresSecondary != null) {
            btnReadGenresSecondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGenreSecondary("gene_cate_2nd", false);
                    Toast.makeText(getActivity(), "btnReadGenresSecondary", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Loj.d(TAG, "ERROR: null btnReadGenresSecondary");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Loj.d(TAG,"onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Loj.d(TAG,"onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Loj.d(TAG,"onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loj.d(TAG,"onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Loj.d(TAG,"onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Loj.d(TAG,"onDetach");
    }

    /**
     * Fades an image in only the first time its URI finishes loading. The URI list is static and
     * synchronized, so it is shared by every listener and thread and grows with each new URI. For
     * example, the first load of a URI animates over 500 ms, and later loads of that URI show at
     * once.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains walks the linked list, so each check costs time in proportion to the
                // number of URIs seen.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Passes this fragment into the dialog so its result reaches onActivityResult. The dialog is
     * added with container id 0 under the tag "PriPopup", which puts it in no view container.
     */
    private void showPriPopup(View anchor,boolean hasChildren,String id,String name)
    {
        Loj.d(TAG, "showPriPopup");

        FragmentManager fm = getFragmentManager();
        // A null manager means the fragment is not attached, and the tap is dropped.
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment newFragment = GenrePriDialogFragment.newInstance(UniSearchGenreFragment.this, 8457348, hasChildren,id, name);
            ft.add(0, newFragment, "PriPopup");
            // Unlike commit, this does not throw when the activity's state is already saved; the
            // dialog may then be lost if that state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the extras op, genre_id and genre_name without checking requestCode. "pos" loads
        // the primary genre's stations from "sta_category". "neg" switches the activity to the
        // secondary genres of genre_id. Any other op value does nothing.
        String current_state = State.get();
        Loj.d(TAG,"onActivityResult requestCode=" + requestCode);

            String op = data.getStringExtra("op");
            String genre_id = data.getStringExtra("genre_id");
            String genre_name = data.getStringExtra("genre_name");
            Loj.d(TAG,"op=" + op + " genre_id=" + genre_id + " genre_name=" + genre_name + " at state " + current_state);
            if(op.equals("pos"))   {
                Loj.d(TAG,"call readGenreStations " + genre_name + " at state " + current_state);
                State.set("ST_CATE_GET_PRI_STATIONS");
                mActivity.readGenreStations(genre_name, "sta_category", false);
            }
            else if(op.equals("neg"))  {
                Loj.d(TAG,"call execGenres2ndSearch: genre.id=" + genre_id + " at state " + current_state);
                State.set("ST_CATE_GET_2ND");
                mActivity.swToCategoryLoadGene2nd(genre_id, false, true);
            }
    }
}
