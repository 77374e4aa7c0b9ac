/*
 * Holds an hour, minute and second without range checks, read from and written as an
 * eight-character hh:mm:ss string.
 */
package prg.research.sound;

public class Time {

	private int hour;
	private int minute;
	private int second;
	
	public Time() {
		setHour(0);
		setMinute(0);
		setSecond(0);
	}
	
	public Time(int h, int m, int s) {
		setHour(h);
		setMinute(m);
		setSecond(s);
	}
	
	public void setHour(int hour) { this.hour = hour; }
	public int getHour() { return hour; }
	public void setMinute(int minute) { this.minute = minute; }
	public int getMinute() { return minute; }
	public void setSecond(int second) { this.second = second; }
	public int getSecond() { return second; }
	
	//takes a String in the form "hh:mm:ss", 
	//throws error(s) appropriately (yeah this is hardcoded)
	public static Time buildTime(String timeStr) {
		// Only the length is checked: the characters at 2 and 5 are skipped rather than tested,
		// and non-digit fields throw NumberFormatException, so "07:05:09" gives 7, 5, 9.
		if(timeStr.length() != 8) 
			throw new RuntimeException("ERROR: Time got a string that was not a valid time");
		int myHr = Integer.parseInt(timeStr.substring(0,2));
		int myMin = Integer.parseInt(timeStr.substring(3,5));
		int mySec = Integer.parseInt(timeStr.substring(6));
		return new Time(myHr, myMin, mySec);
		
	}
	
	public String toString() {
		String timeString = "";
		// Fields below 10 get a leading zero, so 7, 5, 9 prints as "07:05:09", which buildTime
		// reads back.
		if(hour < 10) timeString += "0";
		timeString += hour + ":";
		if(minute < 10) timeString += "0";
		timeString += minute + ":";
		if(second < 10) timeString += "0";
		timeString += second;
		return timeString;
	}
}
