package common.awssnspush.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import common.awssnspush.fragment.AlertDialogFragment;
import common.awssnspush.util.Logger;

/**
 * Activity which popup dialog for message notification {@link AlertDialogFragment}.
 */
public class PushDialogActivity extends FragmentActivity implements
        AlertDialogFragment.OnDialogFinishedListener {

    /**
     * TITLE of Dialog
     */
    public static final String EXTRA_KEY_TITLE = "title";

    /**
     * Body of Dialog
     */
    public static final String EXTRA_KEY_BODY = "body";

    /**
     * onClick Intent
     */
    public static final String EXTRA_KEY_ONCLICK_INTENT = "onClickIntent";

    /**
     * message ID
     */
    public static final String EXTRA_MESSAGE_ID = "message_id";

    /**
     * true if you want to show Block button
     */
    public static final String EXTRA_SHOW_BLOCK_BUTTON = "show_block_button";

    /**
     * Convenient method to create an Intent to start the Activity.
     *
     * @param context           Context to start Activity
     * @param title             title of dialog
     * @param body              body of dialog
     * @param messageId         message ID
     * @param showBlockButton   true to show 'block' button in default implementation of popup dialog
     * @param onClickNotifyIntent intent which invoked when user click the dialog. Null if you do
     *                          not like to start additional Activity.
     * @return Intent instance to start PushDialogActivity.
     */
    public static Intent createIntent(Context context, String title, String body, String messageId,
                                      boolean showBlockButton,
                                      Intent onClickNotifyIntent) {
        Intent intent = new Intent(context, PushDialogActivity.class);
        // NEW_TASK is needed because callers may start this from a non-activity context;
        // MULTIPLE_TASK lets each message open its own dialog task instead of reusing an existing
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra(EXTRA_KEY_TITLE, title);
        intent.putExtra(EXTRA_KEY_BODY, body);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_SHOW_BLOCK_BUTTON, showBlockButton);

        // The click intent is optional; when absent, getParcelable in onCreate returns null for
        // it.
        if (onClickNotifyIntent != null) {
            intent.putExtra(EXTRA_KEY_ONCLICK_INTENT, onClickNotifyIntent);
        }

        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Expects the extras written by createIntent; an intent without extras makes b null and
        // fails here.
        Bundle b = intent.getExtras();
        AlertDialogFragment f = AlertDialogFragment.newInstance(b.getString(EXTRA_KEY_TITLE),
                b.getString(EXTRA_KEY_BODY), b.getString(EXTRA_MESSAGE_ID),
                b.getBoolean(EXTRA_SHOW_BLOCK_BUTTON, false),
                b.getParcelable(EXTRA_KEY_ONCLICK_INTENT));
        Logger.d("f=%s", f);
        // The activity only hosts the dialog and finishes when the dialog reports it is done
        // through onDialogFinished. After a configuration change the restored dialog shows again.
        if (savedInstanceState == null) {
            f.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Callback from dialog when user perform will to finish the Activity
     */
    @Override
    public void onDialogFinished() {
        finish();
    }
}
