package net.ralronia.ffmpg.radio.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import common.dbgutil.Loj;

import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.R;
import unnamed.StreamDatabase;
import unnamed.UriBeanFinder;

/**
 * Edits the nickname and address of the saved stream whose id comes in Intent.EXTRA_TITLE.
 */
public class UriEditorActivity extends Activity {
	static final String TAG = "UriEditorActivity";

	private UriBean mBean;
	private EditText mNickname, mUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long id = getIntent().getLongExtra(Intent.EXTRA_TITLE, -1);
		StreamDatabase db = new StreamDatabase(this);
		try {
			mBean = db.findById(id);
		} finally {
			db.close();
		}
		if (mBean == null) {
			Loj.w(TAG, "no saved stream " + id);
			Toast.makeText(this, R.string.uri_editor_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_uri_editor);
		setTitle(R.string.uri_editor_screen_title);
		mNickname = (EditText) findViewById(R.id.uri_editor_nickname);
		mUri = (EditText) findViewById(R.id.uri_editor_uri);
		if (savedInstanceState == null) {
			mNickname.setText(mBean.getNickname());
			mUri.setText(mBean.getUri().toString());
		}
		findViewById(R.id.uri_editor_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.uri_editor_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Writes the fields back; an empty address keeps the old one. */
	private void save() {
		mBean.setNickname(mNickname.getText().toString().trim());
		String text = mUri.getText().toString().trim();
		if (text.length() > 0) {
			Uri uri = UriBeanFinder.parseUri(text);
			mBean.setUri(uri);
		}
		UriBeanFinder.forScheme(mBean.getType()).register(mBean);
		StreamDatabase db = new StreamDatabase(this);
		long id;
		try {
			id = db.save(mBean);
		} catch (SQLException e) {
			Loj.e(TAG, "save failed: " + e);
			id = -1;
		} finally {
			db.close();
		}
		if (id < 0) {
			Toast.makeText(this, R.string.uri_editor_not_saved, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, R.string.uri_editor_saved, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}
}
