/*
 * Drives the general settings screen, where the user picks where saved files and saved images go:
 * an app default location, other fixed choices for images, or a custom folder picked with the
 * system document-tree picker. The activity loads the default SharedPreferences into a static
 * field and then shows MyPreferenceFragment. The fragment fills two ListPreferences in code, shows
 * the stored choice in their summaries, and enables each folder row only while the custom option
 * is selected. Tapping a folder row opens the picker. The result keeps a persistable permission
 * and is written back with the chosen option. Both save methods run again when the fragment
 * detaches, which brings the stored option and URI pairs back into agreement.
 */
package com.dalsatec.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.libs.utils.FileUtils;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the general settings screen. The static mSharedPreferences is assigned in onCreate before
 * any fragment is created, because MyPreferenceFragment reads it directly during its own
 * onCreate and in onDetach.
 */
public class ActivityPreferencesGeneral extends  AppCompatPreferenceActivity {
    /**
     * Static so that the static nested fragment can read it without holding an activity reference.
     * It holds the app's default preferences and is assigned again on every activity onCreate.
     */
    private static SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, which recreates a restored fragment, and before the
        // fragment transaction below. The fragment's init methods read from this field, and it is
        // null until this line has run.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        setupActionBar();

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value must be non-null, because toString is called on it without a check.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not one of the entry values, and
                // that clears the summary. For example, entry values {"0","1"} with value "1" give
                // index 1, so the summary becomes entries[1].
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (stringValue != null && stringValue.length() > 0) {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the preference store the new value. The else branch above leaves
            // the old summary in place when the value is an empty string.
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
        // findPreference returns null when a key is not on the inflated screen, so such a lookup
        // can be passed here without a crash.
        if (preference == null) {
            return;
        }
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(
                preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Set up the {@link ActionBar}, if it is present.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button finishes this activity, which returns to whatever screen started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * This fragment shows general preferences only.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        /**
         * These fields are assigned by the init methods in onCreate and are then dereferenced by
         * the listeners and by onActivityResult, so they are non-null after onCreate.
         */
        private ListPreference listPreferenceFileSaveOption = null;
        private Preference preferenceFileUri = null;

        private ListPreference listPreferenceImageSaveOption = null;
        private Preference preferenceImageUri = null;

        /**
         * Distinct request codes, 100 and 101, let onActivityResult tell the file picker result
         * apart from the image picker result.
         */
        private static final int REQUEST_FILE_DIR_ACCESS = 100;
        private static final int REQUEST_IMAGE_DIR_ACCESS = REQUEST_FILE_DIR_ACCESS + 1;

        // 0 = Default Folder, 1 = Folder selected on custom path
        private int fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
        /**
         * An empty string means no custom folder has been picked. onActivityResult checks for it
         * before showing its toast, and the save methods set it back to empty.
         */
        private String fileSaveUriString = "";

        // 0 = Default Folder, 1 = DCIM Folder, 2 = My Pictures Folder, 3 = Folder selected on custom path
        private int imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
        private String imageSaveUriString = "";


        /**
         * Order matters here. The XML must be inflated before the init methods look up preferences
         * by key, and each init method must run before its listeners are set, because the
         * listeners use the fields that init assigns.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_general);
            setHasOptionsMenu(true);

            initFileSavePathAndOptionPreferences();
            setFileSaveOptionChangeListener();
            setFileFolderSelectionListener();

            initImageSavePathAndOptionPreferences();
            setImageSaveOptionChangeListener();
            setImageFolderSelectionListener();
        }

        //region File Save Preference Initialization and Settings
        private void initFileSavePathAndOptionPreferences() {
            preferenceFileUri = findPreference(getString(R.string.key_file_save_uri));
            // The stored URI string is read from the shared static field. The field's current
            // value, an empty string, serves as the fallback.
            fileSaveUriString = mSharedPreferences.getString(getString(R.string.key_file_save_uri), fileSaveUriString);

            // The cast requires that this key name a ListPreference in the XML screen.
            listPreferenceFileSaveOption = (ListPreference) findPreference(getString(R.string.key_file_path_save_option));

            // Entries and values set in code replace any arrays from the XML. Each value string
            // equals its own position, "0" and "1", so a stored value can be used directly as an
            // index into the entries.
            List<String> entries = new ArrayList<String>();
            List<String> entryValues = new ArrayList<String>();
            entries.add(getActivity().getString(R.string.pref_dir_default_folder));
            entryValues.add("0");
            entries.add(getActivity().getString(R.string.pref_dir_custom_folder));
            entryValues.add("1");

            String[] arrayCategoryDropDownListItems = new String[entries.size()];
            String[] arrayValueDropDownListItems = new String[entryValues.size()];

            CharSequence entriesDropDownListItemsCS[] = entries.toArray(arrayCategoryDropDownListItems);
            CharSequence entryValuesDropDownListItemsCS[] = entryValues.toArray(arrayValueDropDownListItems);

            listPreferenceFileSaveOption.setEntries(entriesDropDownListItemsCS);
            listPreferenceFileSaveOption.setEntryValues(entryValuesDropDownListItemsCS);

            try {
                // getValue is null when nothing is stored and the XML gives no default.
                // parseInt(null) then throws NumberFormatException, which is caught, so the
                // summary and the enabled state stay as the XML defines them. A stored "1" gives
                // fileSaveOption 1 and the summary entries[1].
                fileSaveOption = Integer.parseInt(listPreferenceFileSaveOption.getValue());
                // Show option name if set...
                listPreferenceFileSaveOption.setSummary(
                        fileSaveOption >= 0
                                ? listPreferenceFileSaveOption.getEntries()[fileSaveOption]
                                : null);

                // If custom path option is selected, show corresponding path...else disable
                if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM) {
                    preferenceFileUri.setEnabled(true);
                    // The path summary is set only from a string that FileUtils.isContentUri
                    // accepts. getPath returns the path part of the tree URI.
                    if (FileUtils.isContentUri(fileSaveUriString)) {
                        Uri treeUri = Uri.parse(fileSaveUriString);
                        String path = treeUri.getPath();
                        preferenceFileUri.setSummary(path);
                    }
                } else {
                    preferenceFileUri.setEnabled(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        private void setFileSaveOptionChangeListener() {
            listPreferenceFileSaveOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();

                    // The option is taken from the index of the chosen value rather than parsed
                    // from it. Because the values equal their positions, the two give the same
                    // number.
                    fileSaveOption = listPreferenceFileSaveOption.findIndexOfValue(stringValue);
                    preference.setSummary(
                            fileSaveOption >= 0
                                    ? listPreferenceFileSaveOption.getEntries()[fileSaveOption]
                                    : null);

                    // If custom path option is selected, show corresponding path...else disable
                    if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM) {
                        // Enabling the row does not open the picker or change its summary. The
                        // user still has to tap the row.
                        preferenceFileUri.setEnabled(true);
                    } else {
                        preferenceFileUri.setEnabled(false);
                    }

                    // Returning true lets the ListPreference store the new value. The URI is only
                    // cleaned up later, when the fragment detaches.
                    return true;
                }
            });
        }

        private void setFileFolderSelectionListener() {
            preferenceFileUri.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    selectFileFolder();

                    return true;
                }
            });
        }

        private void selectFileFolder() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // FLAG_GRANT_PERSISTABLE_URI_PERMISSION allows the returned grant to be kept beyond
            // this session through takePersistableUriPermission in onActivityResult.
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
            intent.addFlags(flags);

            // Launching from the fragment delivers the result to this fragment's onActivityResult
            // with the same request code.
            startActivityForResult(intent, REQUEST_FILE_DIR_ACCESS);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // The branch is chosen by request code. A result with any other code is passed only to
            // the superclass.
            if(requestCode == REQUEST_FILE_DIR_ACCESS) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();

                        // Only the read and write bits of the returned flags are kept, because
                        // takePersistableUriPermission takes just those mode flags.
                        int takeFlags = (data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        // Persisting the grant keeps the saved URI usable after the app restarts.
                        getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                        // A successful pick makes the option custom and saves both values at once.
                        // saveFileUriAndOptionToPrefs keeps the URI only if FileUtils.isContentUri
                        // accepts it.
                        fileSaveOption = Constants.FILE_SAVE_OPTION_CUSTOM;
                        fileSaveUriString = uri.toString();

                        saveFileUriAndOptionToPrefs();

                        String path = uri.getPath();
                        preferenceFileUri.setSummary(path);
                    }
                } else {
                    // If the picker is cancelled and no folder was ever chosen, a toast is shown.
                    // The custom option stays selected until the save on detach, which reverts a
                    // custom option whose URI string fails FileUtils.isContentUri.
                    if (fileSaveUriString.equals("")) {
                        Toast.makeText(getActivity(), "Custom Directory is not selected!", Toast.LENGTH_LONG).show();
                    }
                }
            } else if(requestCode == REQUEST_IMAGE_DIR_ACCESS) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();

                        int takeFlags = (data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                        imageSaveOption = Constants.IMAGE_SAVE_OPTION_CUSTOM;
                        imageSaveUriString = uri.toString();
                        saveImageUriAndOptionToPrefs();

                        String path = uri.getPath();
                        preferenceImageUri.setSummary(path);
                    }
                } else {
                    if (imageSaveUriString.equals("")) {
                        Toast.makeText(getActivity(), "Custom Directory is not selected!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Three cases are handled. Custom with a URI that fails the check becomes the default
         * option with an empty URI. Any non-custom option clears the URI. Custom with a valid URI
         * is kept unchanged. For example, option 0 with a leftover URI is stored as "0" and "".
         */
        private void saveFileUriAndOptionToPrefs() {
            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
            // Reset fileSaveOption and fileSaveUriString to default value for invalid uri...
            if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(fileSaveUriString)) {
                fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
                fileSaveUriString = "";
            } else if (fileSaveOption != Constants.FILE_SAVE_OPTION_CUSTOM) {
                fileSaveUriString = "";
            }
            // The option is written as a string because the ListPreference keeps string values,
            // and the init method reads it back with parseInt. apply writes asynchronously.
            prefEditor.putString(getString(R.string.key_file_path_save_option), "" + fileSaveOption);
            prefEditor.putString(getString(R.string.key_file_save_uri), fileSaveUriString);
            prefEditor.apply();
        }
        //endregion File Save Preference Initialization and Settings

        //region Image Save Preference Initialization and Settings
        private void initImageSavePathAndOptionPreferences() {
            preferenceImageUri = findPreference(getString(R.string.key_image_save_uri));
            // This mirrors the file section, with the image URI key read into imageSaveUriString.
            imageSaveUriString = mSharedPreferences.getString(getString(R.string.key_image_save_uri), imageSaveUriString);

            listPreferenceImageSaveOption = (ListPreference) findPreference(getString(R.string.key_image_save_option));

            // Four options are built here. The entries and values are added in interleaved order,
            // but positions 0 to 3 still line up with the values "0" to "3", so a stored value can
            // again be used as an index.
            List<String> entries = new ArrayList<String>();
            List<String> entryValues = new ArrayList<String>();
            entries.add(getActivity().getString(R.string.pref_dir_default_folder));
            entries.add(getActivity().getString(R.string.pref_dir_dcim_folder));
            entries.add(getActivity().getString(R.string.pref_dir_pictures_folder));
            entryValues.add("0");
            entryValues.add("1");
            entryValues.add("2");
            entries.add(getActivity().getString(R.string.pref_dir_custom_folder));
            entryValues.add("3");

            String[] arrayCategoryDropDownListItems = new String[entries.size()];
            String[] arrayValueDropDownListItems = new String[entryValues.size()];

            CharSequence entriesDropDownListItemsCS[] = entries.toArray(arrayCategoryDropDownListItems);
            CharSequence entryValuesDropDownListItemsCS[] = entryValues.toArray(arrayValueDropDownListItems);

            listPreferenceImageSaveOption.setEntries(entriesDropDownListItemsCS);
            listPreferenceImageSaveOption.setEntryValues(entryValuesDropDownListItemsCS);

            try {
                // A value that does not parse is caught below, as in the file section. A stored
                // "3" gives the summary entries[3].
                imageSaveOption = Integer.parseInt(listPreferenceImageSaveOption.getValue());
                // Show option name if set...
                listPreferenceImageSaveOption.setSummary(
                        imageSaveOption >= 0
                                ? listPreferenceImageSaveOption.getEntries()[imageSaveOption]
                                : null);

                // If custom path option is selected, show corresponding path...else disable
                if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM) {
                    preferenceImageUri.setEnabled(true);
                    if (FileUtils.isContentUri(imageSaveUriString)) {
                        Uri treeUri = Uri.parse(imageSaveUriString);
                        String path = treeUri.getPath();
                        preferenceImageUri.setSummary(path);
                    }
                } else {
                    preferenceImageUri.setEnabled(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        private void setImageSaveOptionChangeListener() {
            listPreferenceImageSaveOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();

                    // The option is the index of the new value among the four entry values. An
                    // unknown value gives -1, which clears the summary and disables the folder
                    // row.
                    imageSaveOption = listPreferenceImageSaveOption.findIndexOfValue(stringValue);
                    preference.setSummary(
                            imageSaveOption >= 0
                                    ? listPreferenceImageSaveOption.getEntries()[imageSaveOption]
                                    : null);

                    // If custom path option is selected, show corresponding path...else disable
                    if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM) {
                        preferenceImageUri.setEnabled(true);
                    } else {
                        preferenceImageUri.setEnabled(false);
                    }

                    return true;
                }
            });
        }

        private void setImageFolderSelectionListener() {
            preferenceImageUri.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    selectImageFolder();

                    return true;
                }
            });
        }

        /**
         * This builds the same picker intent and grant flags as the file picker, but uses
         * REQUEST_IMAGE_DIR_ACCESS so onActivityResult takes the image branch.
         */
        private void selectImageFolder() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
            intent.addFlags(flags);

            startActivityForResult(intent, REQUEST_IMAGE_DIR_ACCESS);
        }

        /**
         * This applies the same three cases as the file save, using the image option constants and
         * the image preference keys.
         */
        private void saveImageUriAndOptionToPrefs() {
            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
            // Reset imageSaveOption and imageSaveUriString to default value for invalid uri...
            if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(imageSaveUriString)) {
                imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
                imageSaveUriString = "";
            } else if (imageSaveOption != Constants.IMAGE_SAVE_OPTION_CUSTOM) {
                imageSaveUriString = "";
            }
            prefEditor.putString(getString(R.string.key_image_save_option), "" + imageSaveOption);
            prefEditor.putString(getString(R.string.key_image_save_uri), imageSaveUriString);
            prefEditor.apply();
        }
        //endregion Image Save Preference Initialization and Settings

        @Override
        public void onDetach() {
            // Saving on detach writes out whatever the list listeners left in the fields, which
            // they never write themselves. For example, switching images to option 1 clears the
            // stored image URI at this point.
            super.onDetach();
            saveFileUriAndOptionToPrefs();
            saveImageUriAndOptionToPrefs();
        }
    }



}
