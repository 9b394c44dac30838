/*
 * Base activity that adds a shortcut to open MediaPlayerActivity.
 */
package my.base.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import common.dbgutil.Loj;

import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;

/**
 * 
 * Base activity built on AppCompatActivity
 *
 */
public class BaseCompatActivity extends AppCompatActivity {

    public void gotoPlayerActivity() {
        Loj.d("TAG", "gotoPlayerActivity");
        Intent intent = new Intent(this, MediaPlayerActivity.class);
        // If a MediaPlayerActivity is already in the task, CLEAR_TOP finishes the activities above
        // it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
