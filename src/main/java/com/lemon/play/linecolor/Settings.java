/*
 * Lets the user change sound, ball count, ball style, background and personalized ads on a
 * preference screen loaded from XML, under a custom header with a close button. When MainUI is
 * running, its current values are written into the list and checkbox preferences, and each list
 * shows its chosen entry as its summary. The platform stores accepted values in the default shared
 * preferences, and MainUI reads them back in onActivityResult after this activity finishes.
 */
package com.lemon.play.linecolor;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;

import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    String depthKey;
    String voiceKey;
    ListPreference depthPref;
    CheckBoxPreference voicePref;
    ListPreference caiqiuPref;
    ListPreference beijingPref;
    /**
     * Switch for personalized ads, keyed "pre_key"; the casts below throw ClassCastException if
     * the XML declares a different preference type for a key.
     */
    SwitchPreference preKeyPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        // setContentView follows addPreferencesFromResource, so the header layout must contain the
        // list view that this activity fills.
        setContentView(R.layout.settingheader);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns control to MainUI's onActivityResult with request code 0.
                finish();
            }
        });
        voiceKey = "key_options_voice";
        depthKey = "key_options_depth_frequency";
        voicePref = (CheckBoxPreference) findPreference(voiceKey);
        depthPref = (ListPreference) findPreference(depthKey);
        caiqiuPref = (ListPreference) findPreference("key_caiqiu");
        beijingPref = (ListPreference) findPreference("key_beijing");
        preKeyPref = (SwitchPreference) findPreference("pre_key");

        // Passes the new switch state straight to the ad SDK; returning true lets the switch store
        // it.
        preKeyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {


                if (preKeyPref.equals(preference)) {
                    if ((Boolean) newValue) {
                        MiMoNewSdk.setPersonalizedAdEnabled(true);
                    } else {
                        MiMoNewSdk.setPersonalizedAdEnabled(false);
                    }
                }


                if (preference.getKey().equals("pre_key")) {

                }
                return true;
            }
        });

        // 设置初始值（仅 MainUI 已启动时可用）
        if (MainUI.uiinstance != null) {
            voicePref.setChecked(MainUI.uiinstance.lemonManage.soundOpened == 1);
            depthPref.setValue(Integer.toString(MainUI.uiinstance.lemonManage.ballCount));
            // getEntry returns the label that matches the value, or null when the value is not one
            // of the entries.
            depthPref.setSummary(depthPref.getEntry());
            caiqiuPref.setValue(Integer.toString(MainUI.uiinstance.lemonManage.qiuIndex));
            caiqiuPref.setSummary(caiqiuPref.getEntry());
            beijingPref.setValue(Integer.toString(MainUI.uiinstance.lemonManage.beiJingIndex));
            beijingPref.setSummary(beijingPref.getEntry());
        }


        voicePref.setOnPreferenceClickListener(this);
        depthPref.setOnPreferenceClickListener(this);
        // A preference holds only one change listener, so depthPref's is replaced by the one set
        // further down, and this class's onPreferenceChange then serves only voicePref.
        voicePref.setOnPreferenceChangeListener(this);
        depthPref.setOnPreferenceChangeListener(this);

        caiqiuPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is set here and stored again by the preference when true is returned,
                // so the summary already shows the new entry.
                caiqiuPref.setValue(newValue.toString());
                //如果修改了Value值，就将Summary值变为Preference所属的名字
                caiqiuPref.setSummary(caiqiuPref.getEntry());
                return true;
            }
        });

        beijingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                beijingPref.setValue(newValue.toString());
                beijingPref.setSummary(beijingPref.getEntry());
                return true;
            }
        });

        depthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                depthPref.setValue(newValue.toString());
                //如果修改了Value值，就将Summary值变为Preference所属的名字
                depthPref.setSummary(depthPref.getEntry());
                return true;
            }
        });
    }

    /**
     * preference被改变后的处理
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.v("SystemSetting", "preference is changed");
        Log.v("Key_SystemSetting", preference.getKey());
        if (preference.getKey().equals(voiceKey)) {
            Log.v("SystemSetting", "checkbox preference is changed");
        } else if (preference.getKey().equals(depthKey)) {
            Log.v("SystemSetting", "list preference is changed");
        } else {
            // Returning false rejects the change, so the new value is not stored.
            return false;
        }
        return true;
    }

    /**
     * preference被点击后的处理
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Logging is the only effect here for the voice and depth keys; any other key returns
        // false.
        Log.v("SystemSetting", "preference is clicked");
        Log.v("Key_SystemSetting", preference.getKey());
        if (preference.getKey().equals(voiceKey)) {
            Log.v("SystemSetting", "checkbox preference is clicked");
        } else if (preference.getKey().equals(depthKey)) {
            Log.v("SystemSetting", "list preference is clicked");
        } else {
            return false;
        }
        return true;
    }
}
