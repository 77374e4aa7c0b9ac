/*
 * Writes log text to a file through a PrintStream over a FileOutputStream. The constructor opens
 * the file, replacing any content it had, and registers a JVM shutdown hook whose safeRun calls
 * close. close shuts the print stream and then the file stream, so a later print or println goes
 * to a closed stream.
 */
package prg.innards.util.log.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import prg.innards.appcore.ShutdownHook;
import prg.innards.util.log.Logger;

/**
 * Log to a file.  A shutdown hook is registered so that the resources are
 * released on shutdown.
 *
 */
public class FileLogger implements Logger{

	private File file;
	private FileOutputStream out;
	private PrintStream ps;

	/**
	 * Same as FileLogger(String) with DefaultLog.txt as the file
	 */
	public FileLogger() throws FileNotFoundException, UnsupportedEncodingException{
		this("DefaultLog.txt");
	}

	public FileLogger(String filePath) throws FileNotFoundException, UnsupportedEncodingException{
		file = new File(filePath);
		out = new FileOutputStream(file);
		// On a VM named Dalvik the stream has no auto-flush and uses the platform default
		// encoding; elsewhere it encodes UTF-8 and flushes on each println.
		if(System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik")){
			ps = new PrintStream(out);  // no UTF-8
		}else{
			ps = new PrintStream(out, true, "UTF-8");
		}
		Runtime.getRuntime().addShutdownHook(new ShutdownHook(){
			@Override
			public void safeRun(){
				try {
					FileLogger.this.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public PrintStream getPrintstream(){
		return ps;
	}

	@Override
	public void println(String msg) {
		ps.println(msg);

	}

	@Override
	public void print(String msg) {
		ps.print(msg);
	}

	public void close() throws IOException {
		ps.close();
		out.close();
	}
}
