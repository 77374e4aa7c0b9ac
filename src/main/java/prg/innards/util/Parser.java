/*
 * Declares a parse contract whose exception prints any given message to standard error.
 */
package prg.innards.util;

public interface Parser
	{
	public class ParseException
			extends Exception
		{
		public ParseException()
			{}

		public ParseException(String msg)
			{
			System.err.println(msg);					
			}
		}

	public void parse() throws ParseException;
	}
