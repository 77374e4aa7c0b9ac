package prg.research.sound;

/**
 * A calendar date, written and read as "yyyy-mm-dd".
 */
public class Date {

	private int year;
	private int month;
	private int day;

	public Date(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
	}

	/**
	 * Reads a date in the form "yyyy-mm-dd", the form toString writes.
	 */
	public static Date buildDate(String dateStr) {
		if(dateStr.length() != 10 || dateStr.charAt(4) != '-' || dateStr.charAt(7) != '-')
			throw new RuntimeException("ERROR: Date got a string that was not a valid date");
		int myYear = Integer.parseInt(dateStr.substring(0,4));
		int myMonth = Integer.parseInt(dateStr.substring(5,7));
		int myDay = Integer.parseInt(dateStr.substring(8));
		return new Date(myYear, myMonth, myDay);
	}

	/**
	 * Pads the fields, so Date(2014,3,7) prints "2014-03-07".
	 */
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
