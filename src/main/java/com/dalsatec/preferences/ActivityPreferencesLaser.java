/*
 * Runs a two-pane settings screen for the laser-level feature. Headers come from an XML resource
 * and are shown through a custom header adapter, and each header opens one of three static
 * preference fragments. A shared listener keeps each bound preference's summary in step with its
 * stored string value, and it fires once at bind time with the value read from default shared
 * preferences. The photo fragment manages where images are saved: a four-entry option list plus a
 * folder picked through the document-tree picker, written back to shared preferences. The camera
 * fragment needs the camera permission, opens the camera to read its supported modes, fills its
 * lists from them, then releases it.
 */
package com.dalsatec.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Header list, header adapter and fragment whitelist all live here, and onIsMultiPane forces the
 * header list and the detail pane to sit side by side on every device.
 */
public class ActivityPreferencesLaser extends AppCompatPreferenceActivity {

    /**
     * Static so the nested fragments can read it. It is set in the activity's onCreate before
     * super.onCreate, which recreates a restored pane, so a fragment must not touch it before the
     * activity has been created.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Holds the header list that onBuildHeaders fills, so setListAdapter reuses it. It is only
     * rebuilt from the adapter's items when it is still null at that point.
     */
    private List<Header> mHeaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected, which finishes the activity.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Replaces whatever adapter the framework builds for the headers with the custom header
     * adapter, built over the same Header objects. A later call reuses the saved list rather than
     * reading the new adapter.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (mHeaders == null) {
            mHeaders = new ArrayList<Header>();
            // 将Adapter中的header 取出来，保存后并重设给 CustomPreferenceHeaderAdapter
            int headerCount = adapter.getCount();
            for (int n = 0; n < headerCount; n++) {
                // Each adapter item must be a Header, or the cast throws.
                mHeaders.add((Header) adapter.getItem(n));
            }
        }

        // The final flag tells the adapter whether the device counts as a tablet. The same check
        // below decides the list width.
        CustomPreferenceHeaderAdapter customAdapter = new CustomPreferenceHeaderAdapter(
                this, mHeaders, R.layout.preference_header_item, true, DisplayUtils.isTablet(getApplicationContext()));
        super.setListAdapter(customAdapter);
        //修改ListView的宽度
        if (!DisplayUtils.isTablet(getApplicationContext())) {
            // On non-tablets the header list's parent is shrunk to a 50 dp wide, full-height
            // strip, leaving the rest of the width to the detail pane. The parent must be a
            // LinearLayout, or the cast throws.
            ViewParent parent = getListView().getParent();
            ((LinearLayout) parent).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dp2px(getApplicationContext(), 50), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Shared by every fragment: it turns the stored or new value into the summary line shown
        // under the preference title.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value must be non-null, since toString is called on it before any type check.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Maps the stored value back to its display label. For example, with entry values
                // {"0","1","2"} and value "1", the summary becomes entries[1]. An unknown value
                // gives -1, and the summary is cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                if (stringValue != null && stringValue.length() > 0) {
                    // An empty string leaves the current summary untouched, so a blank text field
                    // keeps whatever summary the XML gave it.
                    preference.setSummary(stringValue);
                }
            }
            // Returning true lets the preference persist the new value.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        // Return if the received preference is null
        if (preference == null) {
            // A null preference is skipped, so fragments can bind keys that are missing from their
            // XML or were removed at runtime, such as the EXIF fields on older API levels.
            return;
        }
        // This replaces any change listener already set on the preference, so it must not be
        // called for a preference that needs its own listener. The image save option is left
        // unbound for that reason. The immediate call reads the value with getString, so only
        // string-valued preferences can be bound here; a stored boolean would make getString
        // throw.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }


    /**
     * Stores the framework's target list as mHeaders before filling it, so setListAdapter wraps
     * these same Header objects.
     */
    public void onBuildHeaders(List<Header> target) {
        mHeaders = target;
        loadHeadersFromResource(R.xml.pref_screen_laser_level_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    protected boolean isValidFragment(String fragmentName) {
        // Only these four fragment classes may be opened from a header or an intent extra. A new
        // settings fragment must be added here, or it is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || PhotoPreferenceFragment.class.getName().equals(fragmentName)
                || CameraPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * The home (up) button simply finishes the activity instead of navigating up.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane() {
        // Always true, so even phones get the two-pane layout. This is why setListAdapter narrows
        // the header column on non-tablets.
        return true;
    }


    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Preferences must be added from XML before the bind calls below, or findPreference
            // returns null and the bindings are silently skipped.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_laser_level_general);
            setHasOptionsMenu(true);

            // bind preference summary to value

            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_display_leveling)));
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_laser_level_display_style)));
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_laser_level_display_laser_lines_axis)));
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_laser_level_display_laser_lines_measurement)));
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_laser_level_button_opacity)));

        }
    }

    public static class PhotoPreferenceFragment extends PreferenceFragment {
        /**
         * Index of the chosen save location. It matches the list values 0 to 3, where 3 is the
         * custom folder option checked against Constants.IMAGE_SAVE_OPTION_CUSTOM.
         */
        private int imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
        /**
         * The persistable content URI of the picked folder as a string. An empty string means no
         * custom folder has been chosen.
         */
        private String imageSaveUriString = "";
        private ListPreference listPreferenceImageSaveOption;
        private Preference preferenceImageUri;
        /**
         * Request code that ties the folder picker's result back to onActivityResult.
         */
        private static final int REQUEST_IMAGE_DIR_ACCESS = 1001;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_laser_level_photo);
            setHasOptionsMenu(true);

            // Order matters. The EXIF fields are removed first on old API levels, and
            // initImageSavePathAndOptionPreferences must run before the two listener setters,
            // because it assigns the fields they dereference.
            setExifPreferencesNewApi();
            initImageSavePathAndOptionPreferences();
            setImageSaveOptionChangeListener();
            this.setImageFolderSelectionListener();

            // bind preference summary to value
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_format)));
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_jpg_quality)));
            bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_prefix)));


            // bind summaries of image exif preferences based on API Level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_exif_artist)));
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_exif_copyright)));
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_exif_description)));
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_image_exif_comment)));
            }


        }

        /**
         * Below API level N, removes the four EXIF text preferences from the category with key
         * "meta". Each removal is guarded by a null check.
         */
        private void setExifPreferencesNewApi() {
            EditTextPreference editArtist = (EditTextPreference) this.findPreference(this.getString(R.string.key_image_exif_artist));
            EditTextPreference editCopyright = (EditTextPreference) this.findPreference(this.getString(R.string.key_image_exif_copyright));
            EditTextPreference editComment = (EditTextPreference) this.findPreference(this.getString(R.string.key_image_exif_comment));
            EditTextPreference editDesc = (EditTextPreference) this.findPreference(this.getString(R.string.key_image_exif_description));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                PreferenceCategory categoryMeta = (PreferenceCategory) this.findPreference("meta");
                // prevent errors in runtime
                if (categoryMeta != null) {
                    if (editArtist != null) categoryMeta.removePreference(editArtist);
                    if (editCopyright != null) categoryMeta.removePreference(editCopyright);
                    if (editComment != null) categoryMeta.removePreference(editComment);
                    if (editDesc != null) categoryMeta.removePreference(editDesc);
                }
            }
        }

        private void initImageSavePathAndOptionPreferences() {
            this.preferenceImageUri = this.findPreference(this.getString(R.string.key_image_save_uri));
            // Reads the stored folder URI through the activity's static preferences, using the
            // current empty string as the default. It relies on the activity's onCreate having
            // already run.
            this.imageSaveUriString = mSharedPreferences.getString(this.getString(R.string.key_image_save_uri), this.imageSaveUriString);
            this.listPreferenceImageSaveOption = (ListPreference) this.findPreference(this.getString(R.string.key_image_save_option));

            // Entries and values are built in parallel, and each value string equals its index.
            // Parsing a stored value therefore gives the entry index directly.
            List<String> listEntries = new ArrayList<>();
            List<String> listValues = new ArrayList<>();
            listEntries.add(this.getActivity().getString(R.string.pref_dir_default_folder)); // default folder is in the index 0
            listEntries.add(this.getActivity().getString(R.string.pref_dir_dcim_folder)); // dcim folder is in the index 1
            listEntries.add(this.getActivity().getString(R.string.pref_dir_pictures_folder)); // pictures folder is in the index 2
            listValues.add("0");
            listValues.add("1");
            listValues.add("2");
            listEntries.add(this.getActivity().getString(R.string.pref_dir_custom_folder)); // custom folder is in the index 3
            listValues.add("3");

            // The presized arrays let toArray fill them in place.
            CharSequence[] mEntries = new String[listEntries.size()];
            CharSequence[] mEntryValues = new String[listValues.size()];
            mEntries = listEntries.toArray(mEntries);
            mEntryValues = listValues.toArray(mEntryValues);
            this.listPreferenceImageSaveOption.setEntries(mEntries);
            this.listPreferenceImageSaveOption.setEntryValues(mEntryValues);

            //try to read the saved option
            try {
                String storedValue = this.listPreferenceImageSaveOption.getValue();
                // For example, a stored "2" gives imageSaveOption 2 and the pictures-folder label
                // as the summary. With nothing stored, getValue returns null, parseInt throws
                // NumberFormatException, and the rest of this block is skipped.
                this.imageSaveOption = Integer.parseInt(storedValue);
                //handle summary of the listpreference
                CharSequence mSummary = this.imageSaveOption >= 0 ? this.listPreferenceImageSaveOption.getEntries()[this.imageSaveOption] : null;
                this.listPreferenceImageSaveOption.setSummary(mSummary);

                // handle uri setting preferenece
                if (this.imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM) {
                    this.preferenceImageUri.setEnabled(true);
                    // Only a content URI produces a summary. The summary shows the URI's path, not
                    // the full string.
                    if (FileUtils.isContentUri(imageSaveUriString)) {
                        Uri mUri = Uri.parse(imageSaveUriString);
                        String mSummaryPath = mUri.getPath();
                        this.preferenceImageUri.setSummary(mSummaryPath);
                    }
                } else {
                    this.preferenceImageUri.setEnabled(false);
                }
            } catch (NumberFormatException e) {
                // On a parse failure, the summary and the enabled state of the URI preference stay
                // as the XML defines them.
                e.printStackTrace();
            }
        }

        /**
         * This list keeps its own listener instead of the shared summary listener. Besides the
         * summary, it keeps imageSaveOption in sync and turns the folder preference on or off. The
         * URI itself is only written by saveImageUriAndOptionToPrefs.
         */
        private void setImageSaveOptionChangeListener() {
            this.listPreferenceImageSaveOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();
                    // The new value maps to its index, for example "3" to 3, the custom option. An
                    // unknown value gives -1 and a null summary.
                    PhotoPreferenceFragment.this.imageSaveOption = PhotoPreferenceFragment.this.listPreferenceImageSaveOption.findIndexOfValue(stringValue);

                    // Set the summary to reflect the new value.
                    CharSequence mSummary = PhotoPreferenceFragment.this.imageSaveOption >= 0 ? PhotoPreferenceFragment.this.listPreferenceImageSaveOption.getEntries()[PhotoPreferenceFragment.this.imageSaveOption] : null;
                    preference.setSummary(mSummary);

                    // The folder preference is clickable only in custom mode, so a folder can be
                    // picked only after choosing that option.
                    if (PhotoPreferenceFragment.this.imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM) {
                        PhotoPreferenceFragment.this.preferenceImageUri.setEnabled(true);
                    } else {
                        PhotoPreferenceFragment.this.preferenceImageUri.setEnabled(false);
                    }

                    // Returning true persists the new value. onPause later rewrites it through
                    // saveImageUriAndOptionToPrefs, which may change it back.
                    return true;
                }
            });
        }

        /**
         * A click on the folder preference opens the document-tree picker. The result arrives in
         * onActivityResult.
         */
        private void setImageFolderSelectionListener() {
            this.preferenceImageUri.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PhotoPreferenceFragment.this.selectImageFolder();
                    return true;
                }
            });
        }

        private void selectImageFolder() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The grant flags request read, write, persistable and prefix access, so the returned
            // tree URI can be kept and used for files inside it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with REQUEST_IMAGE_DIR_ACCESS.
            startActivityForResult(intent, REQUEST_IMAGE_DIR_ACCESS);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            // The other branch runs for a cancelled picker and for any other request code. It
            // warns only when no folder URI is stored yet.
            super.onActivityResult(requestCode, resultCode, resultData);

            if (requestCode == REQUEST_IMAGE_DIR_ACCESS && resultCode == Activity.RESULT_OK) {
                // The result data contains a URI for the document or directory that
                // the user selected.
                if (resultData.getData() != null) {
                    Uri uri = resultData.getData();
                    // Keep read/write access to the selected directory across restarts.
                    int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Only the read and write bits are passed, as takePersistableUriPermission
                    // uses just those two. Access then lasts across restarts.
                    getActivity().getContentResolver().takePersistableUriPermission(uri, flags);
                    // Picking a folder forces the custom option and saves at once, so the choice
                    // is stored even if onPause never saves.
                    this.imageSaveOption = Constants.IMAGE_SAVE_OPTION_CUSTOM;
                    this.imageSaveUriString = uri.toString();
                    saveImageUriAndOptionToPrefs();
                    // The summary shows only the path part of the tree URI, as in
                    // initImageSavePathAndOptionPreferences.
                    String mSummaryPath = uri.getPath();
                    this.preferenceImageUri.setSummary(mSummaryPath);
                }
            } else {
                // The stored URI counts as missing only when it equals the empty string.
                if (this.imageSaveUriString.equals("")) {
                    //show error message
                    Toast.makeText(this.getActivity(), "Custom Directory is not selected!", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Normalizes before writing. Custom mode without a content URI falls back to the app
         * default with an empty URI, and any non-custom option clears the URI. For example, option
         * 3 with "" is stored as the default option and "". The option is written as its string
         * value so the ListPreference reads it back, and commit writes synchronously.
         */
        private void saveImageUriAndOptionToPrefs() {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // handle clearing the uri string
            if (this.imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(this.imageSaveUriString)) {
                this.imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
                this.imageSaveUriString = "";
            } else if (this.imageSaveOption != Constants.IMAGE_SAVE_OPTION_CUSTOM) {
                this.imageSaveUriString = "";
            }
            // save changes
            editor.putString(this.getString(R.string.key_image_save_option), "" + this.imageSaveOption);
            editor.putString(this.getString(R.string.key_image_save_uri), this.imageSaveUriString);
            editor.commit();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Saving on every pause applies the same normalization to option changes made through
            // the list.
            this.saveImageUriAndOptionToPrefs();
        }
    }

    /**
     * This fragment shows camera preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    public static class CameraPreferenceFragment extends PreferenceFragment {
        /**
         * Request code for the camera permission prompt.
         */
        private static final int REQUEST_PERMISSON_CAMERA = 22;
        /**
         * These stay null until initCameraSettings loads the XML and looks them up. Without a
         * camera, the screen stays empty.
         */
        private ListPreference listPreferenceAntiBanding, listPreferenceColorEffect, listPreferenceFocusMode, listPreferenceSceneMode, listPreferenceWhiteBalance;
        private CheckBoxPreference cbAutoWhiteBalanceLock, cbAutoExposureLock;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preference XML is not added here. It is loaded only once the camera opens, so
            // the pane stays empty until then.
            setHasOptionsMenu(true);

            // If the permission is already granted, the camera is opened at once. Otherwise the
            // opening waits for onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                this.openCameraSettingsMenu();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSON_CAMERA);
            }

        }

        /**
         * Camera.open throws a RuntimeException when the camera cannot be opened. In that case the
         * open is retried once, 100 ms later, on a Handler bound to the current (main) thread. A
         * second exception shows an error toast and no more attempts follow. A null camera, which
         * Camera.open returns when there is no back-facing camera, ends the attempt without a
         * message.
         */
        private void openCameraSettingsMenu() {
            Camera camera = null;
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (camera != null) {
                this.initCameraSettings(camera);
            } else {
                //retry
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Camera camera = Camera.open();

                            if (camera != null) {
                                initCameraSettings(camera);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.toast_error_camera), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 100L);// 100 ms
            }
        }

        /**
         * The XML must be added and the list fields looked up before the setters use them. The
         * camera is released only after all its parameters have been read.
         */
        private void initCameraSettings(Camera camera) {
            addPreferencesFromResource(R.xml.pref_screen_laser_level_camera);
            this.setListPrefrencesFromXML();

            Camera.Parameters params = camera.getParameters();
            // The Camera API returns null for a feature the device does not support. The setters
            // treat null and empty lists the same way.
            List<String> listAntiBanding = params.getSupportedAntibanding();
            List<String> listColorEffect = params.getSupportedColorEffects();
            List<String> listFocusMode = params.getSupportedFocusModes();
            List<String> listSceneMode = params.getSupportedSceneModes();
            List<String> listWhiteBalance = params.getSupportedWhiteBalance();


            // Each setter disables its list and writes a "not supported" summary when the feature
            // is missing. bindSummariesToListPrefrences then skips disabled lists, so that summary
            // stays.
            this.setListPreferenceAntiBanding(listAntiBanding);
            this.setListPreferenceColorEffect(listColorEffect);
            this.setListPreferenceFocusMode(listFocusMode);
            this.setListPreferenceSceneMode(listSceneMode);
            this.setListPreferenceWhiteBalance(listWhiteBalance);

            this.setListPrefererenceAWBLock(params);
            this.setListPreferenceExposureLock(params);

            // bind preference summary to value
            this.bindSummariesToListPrefrences();

            if (camera != null) {
                // Releasing here frees the camera for the rest of the app.
                camera.release();
            }
        }

        /**
         * Each key must map to a ListPreference in the loaded XML, or the cast throws.
         */
        private void setListPrefrencesFromXML() {
            this.listPreferenceAntiBanding = (ListPreference) this.findPreference(this.getResources().getString(R.string.key_cam_antibanding));
            this.listPreferenceColorEffect = (ListPreference) this.findPreference(this.getResources().getString(R.string.key_cam_color_effect));
            this.listPreferenceFocusMode = (ListPreference) this.findPreference(this.getResources().getString(R.string.key_cam_focus_mode));
            this.listPreferenceSceneMode = (ListPreference) this.findPreference(this.getResources().getString(R.string.key_cam_scene_mode));
            this.listPreferenceWhiteBalance = (ListPreference) this.findPreference(this.getResources().getString(R.string.key_cam_white_balance));
        }

        /**
         * Entries and values are the same raw parameter strings, so the stored value is exactly
         * what the camera reports. For example, ["auto","50hz"] gives both the label "auto" and
         * the value "auto".
         */
        private void setListPreferenceAntiBanding(List<String> list) {
            if (list != null && list.size() > 0) {
                String[] mEntries = new String[list.size()];
                String[] mEntryValues = new String[list.size()];
                for (int n = 0; n < list.size(); n++) {
                    mEntries[n] = mEntryValues[n] = list.get(n);
                }
                //set entries and entryvalues
                this.listPreferenceAntiBanding.setEntries(mEntries);
                this.listPreferenceAntiBanding.setEntryValues(mEntryValues);
                // set default value
                this.listPreferenceAntiBanding.setDefaultValue(Parameters.ANTIBANDING_AUTO);
            } else {
                this.listPreferenceAntiBanding.setEnabled(false);
                this.listPreferenceAntiBanding.setSummary("Anti-Banding settings are not supported");
            }
        }

        private void setListPreferenceColorEffect(List<String> list) {
            if (list != null && list.size() > 0) {
                String[] mEntries = new String[list.size()];
                String[] mEntryValues = new String[list.size()];
                for (int n = 0; n < list.size(); n++) {
                    mEntries[n] = mEntryValues[n] = list.get(n);
                }
                //set entries and entryvalues
                this.listPreferenceColorEffect.setEntries(mEntries);
                this.listPreferenceColorEffect.setEntryValues(mEntryValues);
                // set default value
                this.listPreferenceColorEffect.setDefaultValue("none");
            } else {
                this.listPreferenceColorEffect.setEnabled(false);
                this.listPreferenceColorEffect.setSummary("Effects are not supported");
            }
        }

        private void setListPreferenceFocusMode(List<String> list) {
            if (list != null && list.size() > 0) {
                String[] mEntries = new String[list.size()];
                String[] mEntryValues = new String[list.size()];
                // Stays 0 when continuous-picture is not offered. For example, with
                // ["auto","macro","continuous-picture"] the loop sets it to 2.
                int focusModeIndex = 0;
                for (int n = 0; n < list.size(); n++) {
                    mEntries[n] = mEntryValues[n] = list.get(n);
                    // find the index fo continuous picture
                    if (mEntryValues[n].equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        focusModeIndex = n;
                    }
                }
                //set entries and entryvalues
                this.listPreferenceFocusMode.setEntries(mEntries);
                this.listPreferenceFocusMode.setEntryValues(mEntryValues);
                // set default value
                if (this.listPreferenceFocusMode.getValue() == null) {
                    // Only when no value is stored yet is this index selected and persisted, so an
                    // earlier choice is kept.
                    this.listPreferenceFocusMode.setValueIndex(focusModeIndex);
                }

                if (list.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    this.listPreferenceFocusMode.setDefaultValue(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    this.listPreferenceFocusMode.setDefaultValue(Parameters.FOCUS_MODE_AUTO);
                }
            } else {
                this.listPreferenceFocusMode.setEnabled(false);
                this.listPreferenceFocusMode.setSummary("Focus Modes are not supported");
            }
        }

        private void setListPreferenceSceneMode(List<String> list) {
            if (list != null && list.size() > 0) {
                String[] mEntries = new String[list.size()];
                String[] mEntryValues = new String[list.size()];
                for (int n = 0; n < list.size(); n++) {
                    mEntries[n] = mEntryValues[n] = list.get(n);
                }
                //set entries and entryvalues
                this.listPreferenceSceneMode.setEntries(mEntries);
                this.listPreferenceSceneMode.setEntryValues(mEntryValues);
                // set default value
                this.listPreferenceSceneMode.setDefaultValue(Parameters.SCENE_MODE_AUTO);
            } else {
                this.listPreferenceSceneMode.setEnabled(false);
                this.listPreferenceSceneMode.setSummary("Scene Modes are not supported");
            }
        }


        private void setListPreferenceWhiteBalance(List<String> list) {
            if (list != null && list.size() > 0) {
                String[] mEntries = new String[list.size()];
                String[] mEntryValues = new String[list.size()];
                for (int n = 0; n < list.size(); n++) {
                    mEntries[n] = mEntryValues[n] = list.get(n);
                }
                //set entries and entryvalues
                this.listPreferenceWhiteBalance.setEntries(mEntries);
                this.listPreferenceWhiteBalance.setEntryValues(mEntryValues);
                // set default value
                this.listPreferenceWhiteBalance.setDefaultValue(Parameters.WHITE_BALANCE_AUTO);
            } else {
                this.listPreferenceWhiteBalance.setEnabled(false);
                this.listPreferenceWhiteBalance.setSummary("White Balance settings are not supported");
            }
        }

        /**
         * The lock checkbox is disabled with an explanatory summary when unsupported. Its stored
         * value is not changed.
         */
        private void setListPrefererenceAWBLock(Parameters cameraParams) {
            // bind new CheckBox preference AWBLock
            this.cbAutoWhiteBalanceLock = (CheckBoxPreference) this.findPreference(this.getResources().getString(R.string.key_cam_auto_white_balance_lock));
            // disable the AWBLock Preference if is not supported
            if (!cameraParams.isAutoWhiteBalanceLockSupported()) {
                this.cbAutoWhiteBalanceLock.setEnabled(false);
                this.cbAutoWhiteBalanceLock.setSummary("White Balance Lock is not supported.");
            }
        }

        /**
         * Same pattern as the white-balance lock, applied to the auto-exposure lock checkbox.
         */
        private void setListPreferenceExposureLock(Parameters cameraParams) {
            // bind new CheckBox preference AEEexpoureLock
            this.cbAutoExposureLock = (CheckBoxPreference) this.findPreference(this.getResources().getString(R.string.key_cam_auto_exposure_lock));
            // disable the AEExposureLock Preference if is not supported
            if (!cameraParams.isAutoExposureLockSupported()) {
                this.cbAutoExposureLock.setEnabled(false);
                this.cbAutoExposureLock.setSummary("Auto Exposure Lock is not supported.");
            }
        }

        /**
         * Binds only lists that were found and left enabled, so the "not supported" summaries on
         * disabled lists are not overwritten.
         */
        private void bindSummariesToListPrefrences() {
            if (this.listPreferenceAntiBanding != null && this.listPreferenceAntiBanding.isEnabled()) {
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_cam_antibanding)));
            }

            if (this.listPreferenceColorEffect != null && this.listPreferenceColorEffect.isEnabled()) {
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_cam_color_effect)));
            }
            if (this.listPreferenceFocusMode != null && this.listPreferenceFocusMode.isEnabled()) {
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_cam_focus_mode)));
            }
            if (this.listPreferenceSceneMode != null && this.listPreferenceSceneMode.isEnabled()) {
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_cam_scene_mode)));
            }

            if (this.listPreferenceWhiteBalance != null && this.listPreferenceWhiteBalance.isEnabled()) {
                bindPreferenceSummaryToValue(this.findPreference(this.getResources().getString(R.string.key_cam_white_balance)));
            }

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only one permission is requested, so its result is at index 0. A denial or an empty
            // result loads nothing, and the pane stays empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openCameraSettingsMenu();
            }

        }

    }


}
