/*
 * Lists previously searched keywords and runs the search again when one is tapped. onCreate reads
 * the list from the keyword history table. insertKeyword adds a keyword and rebuilds the list from
 * the table, and both refills open and close the database adapter around their reads. items backs
 * the displayed ArrayAdapter, and onListItemClick indexes into it by position, so the two are
 * always replaced together. The host must be a RadioKeywActivity, which receives the chosen
 * keyword through search.
 */
package my.radio.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import common.dbgutil.Loj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import my.radio.database.DBAdapterKeywHistory;

import net.ralronia.ffmpg.radio.activity.RadioKeywActivity;

import unnamed.AppResources;

public class RadioKeywHistoryFragment extends ListFragment {

    /**
     * Keywords in the cursor's row order; each refill builds a new list instead of appending, so
     * positions match the adapter built from it.
     */
    private ArrayList<String> items;
    static final String TAG = "RadioKeywHistoryFragment";

    public RadioKeywHistoryFragment() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Loj.d(TAG,"onCreate");

        //Open and populate the keyword history database
        DBAdapterKeywHistory dbAdapter = new DBAdapterKeywHistory(getActivity());
        // Rows are copied into items before the cursor and database are closed, so the adapter
        // holds no open cursor.
        items = new ArrayList<String>();
        dbAdapter.open();
        // Each row's column 1 holds the keyword text (see addKeyword).
        Cursor cursor = dbAdapter.getAllKeywords();
        // moveToFirst returns false on an empty table, which leaves items empty and the list
        // blank.
        if (cursor.moveToFirst()) {
            do {
                addKeyword(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbAdapter.close();
        setListAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,items));

    }


    /**
     * Loops until read returns a count of zero or less, writing only the bytes actually read, then
     * closes both streams, so callers must not reuse them.
     */
    public void CopyDB(InputStream inputStream,OutputStream outputStream) throws IOException {
        //Copy 1K bytes at a time
        final int LENGTH = 1024;

        byte[] buffer = new byte[LENGTH];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.close();
    }

    /**
     * Reads only the current row; the caller must already have moved the cursor onto a valid row.
     */
    public void addKeyword(Cursor cursor) {
        String keyw = cursor.getString(1);
        items.add(keyw);

    }


    /**
     * Inserts keyw only if getKeywordRows finds no row, so duplicates are skipped and the list
     * is left unchanged. A new keyword reloads the whole table and replaces the adapter.
     */
    public void insertKeyword(String keyw) {
        Loj.d(TAG,"insertKeyword " + keyw);
        //Open and populate the keyword history database
        DBAdapterKeywHistory dbAdapter = new DBAdapterKeywHistory(getActivity());

        dbAdapter.open();
        Cursor cursor_test = dbAdapter.getKeywordRows(keyw);
        // A non-null cursor with at least one row means the keyword is already stored.
        if (cursor_test != null && cursor_test.moveToFirst()) {
            Loj.d(TAG,"do nothing because found it in DB");
            cursor_test.close();
            dbAdapter.close();
        } else {
            dbAdapter.close();

            dbAdapter.open();
            dbAdapter.insertKeyword(keyw, "");
            dbAdapter.close();

            // A new list is built so the replacement adapter shares nothing with the old one.
            items = new ArrayList<String>();
            dbAdapter.open();
            Cursor cursor = dbAdapter.getAllKeywords();
            if (cursor.moveToFirst()) {
                do {
                    addKeyword(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.close();
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loj.d(TAG,"onActivityCreated");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Loj.d(TAG,"onCreateView");
        return inflater.inflate(
                AppResources.LayoutRes.fragment_radio_keyw_history, container, false);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {

        RadioKeywActivity keywActivity = (RadioKeywActivity)getActivity();
        // position maps straight into items because the adapter was built from this same list.
        String keyw = items.get(position);

        keywActivity.search(keyw, true);
        Loj.d(TAG, "onListItemClick " + keyw);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Loj.d(TAG, "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Loj.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Loj.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Loj.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Loj.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loj.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Loj.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Loj.d(TAG, "onDetach");
    }

}
