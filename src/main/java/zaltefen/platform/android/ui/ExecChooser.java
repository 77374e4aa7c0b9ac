/*
 * Builds a scrolling list of runnable programs from the "launchables" asset, where each line is a
 * fully qualified class name followed by optional space-separated arguments. Each row shows only
 * the simple class name, coloured by whether a background image exists on external storage and
 * styled by whether the line mentions debug. A tap splits that row's full line back into class
 * name and arguments and hands them to the iSelectedProgram given at construction.
 */
package zaltefen.platform.android.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Android view for choosing an available secondary executable.
 */
public class ExecChooser extends ListView
{
    /**
     * Receives the chosen program; the item-click handler calls it once for each tap.
     */
    public interface iSelectedProgram
    {
        /**
         * @param className - the fully qualified class name to run
         * @param args - arguments for that java class main
         */
        void selected(String className, String[] args);
    }

    protected iSelectedProgram notifyOfSelection = null;

	public ExecChooser(AssetManager am, Context c, iSelectedProgram notifyOfSelection) {
        super(c);

        this.notifyOfSelection = notifyOfSelection;
		
        List<String> execsList = new LinkedList<String>();
        final List<String> simpleExecsList = new LinkedList<String>();
        BufferedReader br = null;
        try {
        	// Reading stops at end of file, at the first blank line or at the first line starting
        	// with "*", so any lines after that are ignored. An IOException is printed and keeps
        	// whatever was read so far.
        	br = new BufferedReader(new InputStreamReader(am.open("launchables", AssetManager.ACCESS_BUFFER)));
        	String s;
            while ((s = br.readLine()) != null) {
                if (s.trim().length() <= 0) {
                    break;
                }
                if (s.startsWith("*")) {
                    break;
                }

                execsList.add(s);
            }
        	
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	if (br != null) {
        		try {
        			br.close();
        		}
        		catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }

        // Derives the display name: drop everything from the first space, then keep what follows
        // the last dot, so "a.b.Main -v" shows as "Main". A name with no dot stays whole because
        // lastIndexOf returns -1.
        for (String f : execsList) {
        	String simple = f;
            if (simple.contains(" ")) {
                simple = simple.substring(0, simple.indexOf(" "));
            }
            simple = simple.substring(simple.lastIndexOf(".")+1);

        	simpleExecsList.add(simple);
        }

		//Read in the background image from the content root on the external storage
        String background_file = new File(Environment.getExternalStorageDirectory(), "contentroot/robots/dragonBot/images/prg_bkg.png").getPath();
        // Only picks the text colour below: black over the image, white when the file is absent.
        boolean background_found = (new File(background_file).exists());

        Bitmap bMap = BitmapFactory.decodeFile(background_file);

        //Set the image as the background
        //noinspection deprecation
        setBackgroundDrawable(new BitmapDrawable(bMap));
		
        final boolean background_found_final = background_found;

        // Resource id 0 is never inflated because getView builds its own TextView. simpleExecsList
        // and execsList share indexes, so one position picks the matching entry from each.
        ArrayAdapter<String> a = new ArrayAdapter<String>(
            c,
            0,
            simpleExecsList.toArray(new String[simpleExecsList.size()]))
        {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled view is reused only when it is already a TextView; otherwise a new
                // one is made.
                if (v == null || !(v instanceof TextView)) {
                    TextView t = new TextView(parent.getContext());
                    t.setHeight(80);

                    v = t;
                }

                ((TextView)v).setText(simpleExecsList.get(position));
                ((TextView)v).setTextSize(18);
                ((TextView)v).setGravity(Gravity.CENTER_VERTICAL);
                ((TextView)v).setPadding(22, 0, 0, 0);

                if (background_found_final) {
                    ((TextView)v).setTextColor(Color.BLACK);
                } else {
                    ((TextView)v).setTextColor(Color.WHITE);
                }

                String t = execsList.get(position);

                // Any line containing "debug", in the class name or in an argument, is shown
                // italic; all others are bold.
                if (t.contains("debug")) {
                    ((TextView)v).setTypeface(null, Typeface.ITALIC);
                }
                else {
                    ((TextView)v).setTypeface(null, Typeface.BOLD);
                }

                return v;
            }
        };
        
        setAdapter(a);
        
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int row, long col) {
                String full = execsList.get(row);
                // Splits on single spaces. Repeated spaces give empty pieces that the trim and
                // length check drops, so "a.B  x" yields class "a.B" and args ["x"].
                String [] parts = full.split(" ");

                String clsName = parts[0];
                List<String> clsArgs = new LinkedList<String>();
                for (int i=1; i< parts.length; i++) {
                    String p = parts[i].trim();
                    if (p.length() > 0) {
                        clsArgs.add(p);
                    }
                }

                ExecChooser.this.notifyOfSelection.selected(clsName, clsArgs.toArray(new String[clsArgs.size()]));
            }
        });
	}
}
