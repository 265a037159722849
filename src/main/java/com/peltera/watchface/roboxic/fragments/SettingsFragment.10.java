package com.peltera.watchface.roboxic.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.adapters.ColorThemeAdapter;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // The order of these fields is the serialised theme order and the changeColorTheme argument
    // order; a new colour must be added to all three together.
    private int background1ColorPicker;
    private int background2ColorPicker;
    private int highlightColorPicker;
    private int highlight1ColorPicker;
    private int highlight2ColorPicker;
    private int led1ColorPicker;
    private int led2ColorPicker;
    private int led3ColorPicker;
    private int led4ColorPicker;
    private int led5ColorPicker;
    private int glowColorPicker;
    private int glow1ColorPicker;
    private int glow2ColorPicker;
    private int secondsColorPicker;
    private int minutesColorPicker;
    private int hoursColorPicker;
    private int textColorPicker;
    private int text1ColorPicker;
    private int text2ColorPicker;
    private int ambientColorPicker;
    private int wallpaperTintColorPicker;

    private File themesFilePath;
    private File colorThemes;

    // Static, so shared by every instance of this fragment; both must be assigned before setColors
    // or saveColors run, or these calls throw a NullPointerException.
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;

    // Each colour falls back to its resource colour when its key is absent, so unset preferences
    // yield the built-in scheme.
    public void setColors() {
        background1ColorPicker = sharedPrefs.getInt("background1ColorPicker",
                getResources().getColor(R.color.background1));
        background2ColorPicker = sharedPrefs.getInt("background2ColorPicker",
                getResources().getColor(R.color.background2));
        highlightColorPicker = sharedPrefs.getInt("highlightColorPicker",
                getResources().getColor(R.color.highlight));
        highlight1ColorPicker = sharedPrefs.getInt("highlight1ColorPicker",
                getResources().getColor(R.color.highlight1));
        highlight2ColorPicker = sharedPrefs.getInt("highlight2ColorPicker",
                getResources().getColor(R.color.highlight2));
        led1ColorPicker = sharedPrefs.getInt("led1ColorPicker",
                getResources().getColor(R.color.led1));
        led2ColorPicker = sharedPrefs.getInt("led2ColorPicker",
                getResources().getColor(R.color.led2));
        led3ColorPicker = sharedPrefs.getInt("led3ColorPicker",
                getResources().getColor(R.color.led3));
        led4ColorPicker = sharedPrefs.getInt("led4ColorPicker",
                getResources().getColor(R.color.led4));
        led5ColorPicker = sharedPrefs.getInt("led5ColorPicker",
                getResources().getColor(R.color.led5));
        glowColorPicker = sharedPrefs.getInt("glowColorPicker",
                getResources().getColor(R.color.glow));
        glow1ColorPicker = sharedPrefs.getInt("glow1ColorPicker",
                getResources().getColor(R.color.glow1));
        glow2ColorPicker = sharedPrefs.getInt("glow2ColorPicker",
                getResources().getColor(R.color.glow2));
        secondsColorPicker = sharedPrefs.getInt("secondsColorPicker",
                getResources().getColor(R.color.seconds));
        minutesColorPicker = sharedPrefs.getInt("minutesColorPicker",
                getResources().getColor(R.color.minutes));
        hoursColorPicker = sharedPrefs.getInt("hoursColorPicker",
                getResources().getColor(R.color.hours));
        textColorPicker = sharedPrefs.getInt("textColorPicker",
                getResources().getColor(R.color.text));
        text1ColorPicker = sharedPrefs.getInt("text1ColorPicker",
                getResources().getColor(R.color.text1));
        text2ColorPicker = sharedPrefs.getInt("text2ColorPicker",
                getResources().getColor(R.color.text2));
        ambientColorPicker = sharedPrefs.getInt("ambientColorPicker",
                getResources().getColor(R.color.ambient));
        wallpaperTintColorPicker = sharedPrefs.getInt("wallpaperTintColorPicker",
                getResources().getColor(R.color.wallpaper));
    }

    // isDefault selects prepend-and-rewrite instead of append. When color is null the line is
    // built from the current colour fields.
    private void saveColors(String name, String color, boolean isDefault) {

        Log.d("SettingsFragment", "saveColors: " + name);

        setupThemeFiles();
        // For the default theme name setColors is skipped, so the line is built from whatever the
        // colour fields hold at this point rather than from the saved preferences.
        if (!name.equals(getContext().getString(R.string.default_color_theme)))
            setColors();
        String colorTheme;
        // A theme line is the name plus 21 colour ints in exactly this field order, 22
        // comma-separated fields in all; loadColors accepts only that count and maps fields 1 to
        // 21 onto changeColorTheme in the same order.
        if (color == null)
            colorTheme = name + "," +
                    background1ColorPicker + "," +
                    background2ColorPicker + "," +
                    highlightColorPicker + "," +
                    highlight1ColorPicker + "," +
                    highlight2ColorPicker + "," +
                    led1ColorPicker + "," +
                    led2ColorPicker + "," +
                    led3ColorPicker + "," +
                    led4ColorPicker + "," +
                    led5ColorPicker + "," +
                    glowColorPicker + "," +
                    glow1ColorPicker + "," +
                    glow2ColorPicker + "," +
                    secondsColorPicker + "," +
                    minutesColorPicker + "," +
                    hoursColorPicker + "," +
                    textColorPicker + "," +
                    text1ColorPicker + "," +
                    text2ColorPicker + "," +
                    ambientColorPicker + "," +
                    wallpaperTintColorPicker;
        else
            colorTheme = name + "," + color;


        Log.d("SettingsFragment", "colorString; " + colorTheme);
        try {
            if (!isDefault) {
                Log.d("SettingsFragment", "Save Color Theme: " + name);
                // User themes are appended, so duplicate names are kept as separate lines.
                FileWriter fileWriter = new FileWriter(colorThemes, true);
                fileWriter.append(colorTheme + "\n");
                fileWriter.flush();
                fileWriter.close();
            } else {
                // The existing lines are read before writeColorThemes truncates the file, and the
                // default theme goes first so it stays at the top of the list.
                if (colorThemes.exists()) {
                    ArrayList<String> themes = new ArrayList<>();
                    String line;
                    BufferedReader themesFile = new BufferedReader(new FileReader(colorThemes));
                    themes.add(colorTheme);
                    while ((line = themesFile.readLine()) != null) {
                        themes.add(line);
                    }
                    writeColorThemes(themes);
                    Log.d("SettingsFragment", "Save Default Color Theme: " + name);
                } else {
                    FileWriter fileWriter = new FileWriter(colorThemes, true);
                    fileWriter.append(colorTheme + "\n");
                    fileWriter.flush();
                    fileWriter.close();
                    Log.d("SettingsFragment", "Save Default Color Theme: " + name);
                }
                // Set only on the default path, and only once the write has not thrown.
                prefEditor.putBoolean("defaultSaved", true).commit();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recomputed on every call because the path depends on getContext(). For the fixed prefix this
    // gives "Roboxic.thm" under "Color Themes" in the app's data directory; the mkdirs result is
    // not checked.
    private void setupThemeFiles() {
        String prefsName = "Roboxic_Prefs";
        String[] splitPrefsName = prefsName.split("_");

        themesFilePath = new File(Environment.getDataDirectory() + "/data/" + getContext().getPackageName() + "/Color Themes/");
        if (!themesFilePath.exists())
            themesFilePath.mkdirs();
        colorThemes = new File(themesFilePath + "/" + splitPrefsName[0] + ".thm");
    }

    private void setColorsName() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.save_color_theme_layout, null);

        alert.setTitle(R.string.create_color_theme);
        alert.setMessage(R.string.color_theme_name);
        final EditText input = view.findViewById(R.id.save_color_theme_editText);

        alert.setView(view);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final android.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // Replaces the default listener so the dialog stays open when no name was entered
        final Button positiveButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        // The button is fetched only after show(), since getButton returns null before then.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name leaves the dialog open; no check is made for commas or for a name
                // already in the file.
                if (input.getText().length() > 0) {
                    saveColors(input.getText().toString(), null, false);
                    // The file is re-read after saving so the synced list includes the new line.
                    syncTheme(getThemesFile());
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getContext(), R.string.enter_color_theme_name, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Returns one entry per line, in file order; never null, and empty when the file is absent or
    // cannot be read.
    private ArrayList<String> getThemesFile() {
        Log.d("SettingsFragment", "getThemesFile()");
        setupThemeFiles();
        ArrayList<String> themes = new ArrayList<>();
        try {
            String line;
            BufferedReader themesFile = new BufferedReader(new FileReader(colorThemes));
            while ((line = themesFile.readLine()) != null) {
                themes.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "error reading the file");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "Error");
        }

        return themes;
    }

    private void loadColors() {
        Log.d("SettingsFragment", "loadColors()");
        final ArrayList themesArrayList = getThemesFile();
        // An empty list includes a missing or unreadable file, since getThemesFile swallows the
        // read error.
        if (themesArrayList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getContext().getString(R.string.select_color_theme));
            final ColorThemeAdapter colorThemeAdapter = new ColorThemeAdapter(getActivity(), themesArrayList);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(colorThemeAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String theme = (String) colorThemeAdapter.getItem(position);
                    String[] themeSplit = theme.split(",");
                    if (themeSplit != null) {
                        // Any other field count falls back to the resource colours, including a
                        // name that contains a comma (which adds a field) or a line saved with a
                        // caller-supplied colour string of a different length.
                        if (themeSplit.length == 22) {
                            // Colours are stored as signed ints, so an alpha byte of 0xFF makes
                            // them negative; opaque white 0xFFFFFFFF is written as -1, and
                            // parseInt reads the sign back. A non-numeric field throws here.
                            changeColorTheme(Integer.parseInt(themeSplit[1]), Integer.parseInt(themeSplit[2]), Integer.parseInt(themeSplit[3]),
                                    Integer.parseInt(themeSplit[4]), Integer.parseInt(themeSplit[5]), Integer.parseInt(themeSplit[6]),
                                    Integer.parseInt(themeSplit[7]), Integer.parseInt(themeSplit[8]), Integer.parseInt(themeSplit[9]),
                                    Integer.parseInt(themeSplit[10]), Integer.parseInt(themeSplit[11]), Integer.parseInt(themeSplit[12]),
                                    Integer.parseInt(themeSplit[13]), Integer.parseInt(themeSplit[14]), Integer.parseInt(themeSplit[15]),
                                    Integer.parseInt(themeSplit[16]),Integer.parseInt(themeSplit[17]), Integer.parseInt(themeSplit[18]),
                                    Integer.parseInt(themeSplit[19]), Integer.parseInt(themeSplit[20]), Integer.parseInt(themeSplit[21]));
                        } else {
                            changeColorTheme(getResources().getColor(R.color.background1), getResources().getColor(R.color.background2),
                                    getResources().getColor(R.color.highlight), getResources().getColor(R.color.highlight1),
                                    getResources().getColor(R.color.highlight2), getResources().getColor(R.color.led1),
                                    getResources().getColor(R.color.led2), getResources().getColor(R.color.led3),
                                    getResources().getColor(R.color.led4), getResources().getColor(R.color.led5),
                                    getResources().getColor(R.color.glow), getResources().getColor(R.color.glow1),
                                    getResources().getColor(R.color.glow2), getResources().getColor(R.color.seconds),
                                    getResources().getColor(R.color.minutes), getResources().getColor(R.color.hours),
                                    getResources().getColor(R.color.text), getResources().getColor(R.color.text1),
                                    getResources().getColor(R.color.text2), getResources().getColor(R.color.ambient),
                                    getResources().getColor(R.color.wallpaper));
                        }
                    } else {
                        changeColorTheme(getResources().getColor(R.color.background1), getResources().getColor(R.color.background2),
                                getResources().getColor(R.color.highlight), getResources().getColor(R.color.highlight1),
                                getResources().getColor(R.color.highlight2), getResources().getColor(R.color.led1),
                                getResources().getColor(R.color.led2), getResources().getColor(R.color.led3),
                                getResources().getColor(R.color.led4), getResources().getColor(R.color.led5),
                                getResources().getColor(R.color.glow), getResources().getColor(R.color.glow1),
                                getResources().getColor(R.color.glow2), getResources().getColor(R.color.seconds),
                                getResources().getColor(R.color.minutes), getResources().getColor(R.color.hours),
                                getResources().getColor(R.color.text), getResources().getColor(R.color.text1),
                                getResources().getColor(R.color.text2), getResources().getColor(R.color.ambient),
                                getResources().getColor(R.color.wallpaper));
                    }
                }
            });
            final AlertDialog themesDialog = builder.create();
            themesDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The list view is configured once the dialog is showing.
                    themesDialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            Log.d("Long Click!", "List Item #" + position + "was long clicked");

                            // The first six entries cannot be deleted
                            if (position > 5) {
                                AlertDialog.Builder themeBuilder = new AlertDialog.Builder(getActivity());
                                themeBuilder.setTitle(getContext().getString(R.string.delete_color_theme));
                                themeBuilder.setMessage(getContext().getString(R.string.delete_color_theme_confirmation));
                                themeBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d("SettingsFragment", "Delete Theme: " + position);
                                        // The entry is removed from the list shown by the adapter,
                                        // and the whole remaining list is then written back, so
                                        // the file matches the list order.
                                        themesArrayList.remove(position);
                                        colorThemeAdapter.notifyDataSetChanged();
                                        writeColorThemes(themesArrayList);
                                        // Re-read from disk so the synced themes reflect what was
                                        // actually written.
                                        syncTheme(getThemesFile());
                                    }
                                });

                                themeBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d("SettingsFragment", "Cancel");
                                        // Dismiss alert
                                        dialog.dismiss();
                                    }
                                });

                                themeBuilder.show();
                                return true;
                            } else
                                return false;
                        }
                    });
                }
            });
            themesDialog.show();
        } else
            Toast.makeText(getContext(), R.string.no_color_themes, Toast.LENGTH_SHORT).show();
    }

    // Overwrites the file (no append flag) and ends every entry, including the last, with a
    // newline.
    private void writeColorThemes(ArrayList<String> themesArrayList) {
        setupThemeFiles();
        try {
            FileWriter fileWriter = new FileWriter(colorThemes);
            Iterator iterator = themesArrayList.iterator();
            while (iterator.hasNext()) {
                fileWriter.append((String) iterator.next() + "\n");
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
