/*
 * Shows the activity_main_test layout and sets the launcher icon as both logo and icon of the
 * support action bar.
 */
package my.tin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import unnamed.AppResources;

public class Test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_main_test);
        getSupportActionBar().setLogo(AppResources.DrawableRes.ic_launcher);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        //Optionally you can set here the ActionBar icon.
        getSupportActionBar().setIcon(AppResources.DrawableRes.ic_launcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so an empty options menu is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has only a default case, so every item goes to the superclass handler.
        switch (item.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
