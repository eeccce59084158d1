/*
 * Shows a dialog whose only content is a padded text view with the app's name, followed by the
 * installed version name read from the package manager.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.lemon.play.linecolor.R;

/**
 * The game's name and version.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_about);
        // The version starts empty, so if the package lookup fails the text still shows, ending in
        // a bare "V".
        String version = "";
        try {
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView text = new TextView(getContext());
        // The padding values are raw pixels, not density-independent units.
        text.setPadding(48, 48, 48, 48);
        text.setText(getContext().getString(R.string.app_name) + "  V" + version);
        setContentView(text);
    }
}
