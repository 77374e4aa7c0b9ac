package prg.innards.ui.visualizer.preferences;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;

import prg.innards.appcore.Launcher;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.iAddable;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingFloatField;
import prg.innards.ui.swingwidgets.SwingIntField;
import prg.innards.ui.swingwidgets.SwingLabeledTriggerButton;
import prg.innards.ui.swingwidgets.SwingLabeledView;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingTextField;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.util.PreferenceFile;
import prg.innards.util.log.Log;

/**
 * This class builds a user interface for editing the contents of PreferenceFile objects.
 *
 * The PreferenceFile subsystem takes care of storing and reading the preferences, but the
 * users doesn't know where they are or what names he/she should use to specify them. Also,
 * an interface front-end is optional, which is a good thing because you can always edit
 * preferences by hand if you prefer.
 *
 * If you have developed a class that uses PreferenceFiles to bind its values,
 * add the line:
 * <pre>
 *        PreferencesInterface.addToMenu();
 * </pre>
 * to get to an interface.
 *
 */
public class PreferencesInterface {
    /**
     * This guards against adding the menu item twice. A second call only logs.
     */
    protected static boolean addedToMenu = false;

    /**
     * Add an entry to the Launcher to show an interface to manipulate PreferenceFile values.
     */
    public static void addToMenu() {

        if (!addedToMenu) {
            Launcher.getLauncher().addMenuItem("Visualizers", "PreferenceFiles", new Runnable() {
                public void run() {
                    showPreferencesChoiceWindow();
                }
            }, "run", 0);

            addedToMenu = true;
        } else {
            Log.println("PreferencesInterface is already added to menu.");
        }
    }


    /**
     * Show a window listing the preference files in use, each with a button to open its editor.
     */
    public static void showPreferencesChoiceWindow() {
        SwingWindow win = new SwingWindow("Preference Files", true, SwingWindow.CLOSE);
        win.setPreferredSize(new Dimension(100, 100));
        win.setBottomToTopMode(true);

        // Install interfaces to manipulate values.
        for ( Iterator ii = PreferenceFile.getPreferenceFilesInUseIerator() ; ii.hasNext();) {
            PreferenceFile pf = (PreferenceFile) ii.next();
            // The button calls the method named "go" on the InterfaceShower by name. Renaming go
            // breaks the button.
            win.addView(new SwingLabeledTriggerButton(pf.getName(), "show", new InterfaceShower(pf), "go"));
            Log.println("adding view for preference file: " + pf.getName());
        }
    }

    /**
     * An adapter class that allows the SwingLabeledTriggerButton objects to send the
     * message in a way that is easy for them to handle.
     */
    public static class InterfaceShower {
        protected PreferenceFile pf;

        protected InterfaceShower(PreferenceFile pf) {
            this.pf = pf;
        }

        public void go() {
            PreferencesInterface.showInterfaceForPreferences(pf);
        }
    }

    /**
     * Show a hierarchical editor for the specified preference file.
     *
     * @param pf the preference file to show.
     */
    public static void showInterfaceForPreferences(PreferenceFile pf) {
        HashMap<String, Object> dict = pf.getDictionary();
        SwingWindow win = new SwingWindow(pf.getName(), true, SwingWindow.CLOSE);
        win.setBottomToTopMode(true);
        // Add some control buttons.
        SwingTriggerButton tbs = new SwingTriggerButton("Save", pf, "save");
        win.addView(tbs);
        SwingTriggerButton tbr = new SwingTriggerButton("Reload From Disk", new HandlesReload(pf, win), "reload");
        win.addViewToRight(tbr);

        // populate the view.
        populateViewFromDict(win, dict, pf, "");

        // Add a search box
        SwingTextLabel sLabel = new SwingTextLabel("Search :");
        win.addView(sLabel);
        SwingTextField sField = new SwingTextField(20, SwingTextField.VALID_ALWAYS, "", false);
        sField.setListener(new HandlesSearchRequest(), "requestSearch");
        win.addViewToRight(sField);
    }

    /**
     * TODO: Search everything exposed by the preferences and select all the views that contain it.
     * as part of the label or the text content.
     */
    public static class HandlesSearchRequest {

        public void requestSearch(String s) {

        }
    }


    /**
     * An adapter class that handles a click on the reload button.
     */
    public static class HandlesReload {
        SwingWindow win;
        PreferenceFile pf;

        public HandlesReload(PreferenceFile pf, SwingWindow win) {
            this.pf = pf;
            this.win = win;
        }

        public void reload() {
            // The window is closed before reloading and is not reopened. The editor has to be
            // shown again to see the reloaded values.
            win.close();
            pf.reloadFromDisk();
        }
    }

    /**
     * A helper method that builds a user interface for the objects contained in a hash map.
     *
     * @param view the view to which you should add the interface elements.
     * @param dict the dictionary to iterate over.
     * @param pf   the preference file that builds the dictionary.
     * @param prefix the keys used so far to get here.
     */
    public static void populateViewFromDict(iAddable view, HashMap<String, Object> dict, PreferenceFile pf, String prefix) {
        // This makes two passes: nested maps first so their boxes sit on top, then plain values.
        // HashMap order makes sibling order arbitrary.
        Iterator<String> enumeration = dict.keySet().iterator();

        // First do the HashMaps, so that they show up on the top.
        while (enumeration.hasNext()) {
            String k = enumeration.next();
            Object v = dict.get(k);

            if (v instanceof HashMap) {
                SwingBox cb = new SwingBox(k.toString());
                // Prefixes join keys with "/". For example, "" and "audio" give "audio", then
                // "audio" and "mixer" give "audio/mixer".
                populateViewFromDict(cb, (HashMap) v, pf, prefix + (prefix.equals("") ? "" : "/") + k.toString());
                view.addView(cb);
            }
        }

        // Now the rest of the simple values.
        enumeration = dict.keySet().iterator();
        while (enumeration.hasNext()) {
            String k = enumeration.next();

            Object v = dict.get(k);

            if (v instanceof HashMap) {
                continue;
            }

            // For a value of any other type, field stays null and the label is still added with
            // it.
            Component field = null;

            // Double values are shown and written back as float, and Long values as int. For
            // example, 4294967297L shows as 1 because intValue wraps.
            if (v instanceof Double || v instanceof Float) {
                SwingFloatField cff = new SwingFloatField(((Number) v).floatValue());
                cff.setCountProgrammaticTextAsNewInput(false);
                // The domain is the prefix, which is "" at the top level and never null here. So
                // writes always go through the overloads that take a domain.
                CallbackHelper cbh = new CallbackHelper(pf, k.toString(), prefix);
                cff.setListener(cbh, "valChanged");
                field = cff;
            } else if (v instanceof Integer || v instanceof Long) {
                SwingIntField cif = new SwingIntField(((Number) v).intValue());
                cif.setCountProgrammaticTextAsNewInput(false);
                CallbackHelper cbh = new CallbackHelper(pf, k.toString(), prefix);
                cif.setListener(cbh, "valChanged");
                field = cif;
            } else if (v instanceof String) {
                SwingTextField ctf = new SwingTextField(20, SwingTextField.VALID_AFTER_EDITING, v.toString(), false);
                ctf.setCountProgrammaticTextAsNewInput(false);
                CallbackHelper cbh = new CallbackHelper(pf, k.toString(), prefix);
                ctf.setListener(cbh, "valChanged");
                field = ctf;
            } else if (v instanceof Boolean) {
                SwingOnOffButton soob = new SwingOnOffButton("", ((Boolean) v).booleanValue());
                CallbackHelper cbh = new CallbackHelper(pf, k.toString(), prefix);
                soob.setListener(cbh, "valChanged");
                field = soob;
            }

            String fieldLabel = k.toString();

            // Only the label drops the suffix; the key keeps it. For example, "rate_PF_Managed"
            // shows as "rate". The cut is made at the first occurrence.
            if (fieldLabel.endsWith("_PF_Managed")) {
                int where = fieldLabel.indexOf("_PF_Managed");
                fieldLabel = fieldLabel.substring(0, where);
            }

            view.addView(new SwingLabeledView(fieldLabel, field));
        }
    }

    /**
     * The widgets call valChanged by name. The overload taken depends on the value type the widget
     * passes, and each one writes that type back under key and domain.
     */
    protected static class CallbackHelper {
        protected PreferenceFile pf;
        protected String key;
        protected String domain;

        protected CallbackHelper(PreferenceFile pf, String key, String domain) {
            this.pf = pf;
            this.key = key;
            this.domain = domain;
        }

        public void valChanged(int i) {
            if (domain == null) {
                pf.setInt(key, i);
            } else {
                pf.setInt(key, domain, i);
            }
        }

        public void valChanged(float f) {
            Log.println("val changed:" + key + ":" + domain + " v=" + f);
            if (domain == null) {
                pf.setFloat(key, f);
            } else {
                pf.setFloat(key, domain, f);
            }
        }

        public void valChanged(String s) {
            if (domain == null) {
                pf.setString(key, s);
            } else {
                pf.setString(key, domain, s);
            }
        }

        public void valChanged(boolean b) {
            if (domain == null) {
                pf.setBoolean(key, b);
            } else {
                pf.setBoolean(key, domain, b);
            }
        }
    }

}
