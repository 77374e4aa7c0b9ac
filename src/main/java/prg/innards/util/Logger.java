package prg.innards.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

import prg.innards.debug.ANSIColorUtils;
import prg.innards.math.linalg.Vec3;

////////////////////////////////////////////////////////////////////////////////////////////
//																						 //
// Filelogger small class that uses default settings to get a logfile for your			 //
// programs. If you wish to use other settings, you should write a new class like		 //
// this one.																			 //
//																						 //
////////////////////////////////////////////////////////////////////////////////////////////

public class Logger
{

/*	Directory the log file is written to
*/
    private static final String path = System.getProperty("user.home");

/*	Prefix of the log file name, can be changed with declareProjectName
 */
	public static String projectname = "ULog";

    private static BufferedWriter bw = null;


/*	Writes string to file
*/
    public static void writeString(String towrite)
    {
        try
        {
            // The file is opened on the first write. Its name is projectname followed by
            // "-yyyy.MM.dd-HH.mm.log", so declareProjectName only matters before then.
            if (bw == null)
            {
                String pattern="-yyyy.MM.dd-HH.mm";
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                String timestamp=format.format(new Date());
                String filename=path+"/"+projectname+timestamp+".log";
                System.out.println("Logging to file: "+filename);
                bw = new BufferedWriter(new FileWriter (filename));
                // Closes the log when the JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread()
                {
                    public void run()
                    {
                        Logger.done();
                    }
                });
				pattern="HH.mm.ss: ";
				// Set in the same block as bw, so it is never null when bw is not.
				TSformat=new SimpleDateFormat(pattern);
            }
            bw.write(TSformat.format(new Date()) + towrite);
            bw.newLine();
            // Flushing each line keeps it in the file even if done never runs.
            bw.flush();
        }
        catch (IOException e)
        {
            // If the file could not be opened, bw stays null and the next write tries again.
            System.out.println(ANSIColorUtils.red("WARNING: COULDN'T WRITE TO LOG!!!!!!!!!!!!!!!!!!!!!"));
        }
    }

	private static SimpleDateFormat TSformat;

/*	Write Vec3 to log
*/
    public static void writeVec3(Vec3 arr)
    {
        // Null values are skipped without logging anything.
        if (arr != null) writeString("C: " + arr.toString());
    }

/* Write anything that has a to string to file
*/
    public static void writeObjectsToString(Object obj)
    {
        if (obj != null) writeString("S: " + obj.toString());
    }

/*	Close log properly
*/
	public static void done()
	{
		// bw is not reset, so a write after done fails on the closed writer and prints the
		// warning.
		if (bw != null)
		{
			try
			{
				System.out.println("Closing log");
				bw.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void declareProjectName(String newName)
		{
		projectname=newName;
		}
	
	public static void writeMap(Map map)
		{
		try
			{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream pw=new PrintStream(baos);
			MapUtils.debugPrint(pw,null,map);
			writeString(baos.toString());
			}
		catch (Exception e) //ignore error
			{}
		}
}
