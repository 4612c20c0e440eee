package ixvetra.android.littleitaly.commanUtility;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatInfo {

	private static TimeFormatInfo timeFormatInfo;
	
	private TimeFormatInfo() {

	}
	/**
	 * Returns the instance of this class
	 * 
	 */
	public static TimeFormatInfo getTimeFormatInstance() {

		if (timeFormatInfo == null) {
			
			timeFormatInfo = new TimeFormatInfo();
		}

		return timeFormatInfo;
	}
	
	
	
	/**
	 * Formats the time to get the time gap between update and system time
	 * 
	 * @param time - The time in seconds to be compared with system time
	 * 
	 * returns activity updated since
	 */

	public String getUpdateSince(String time) {

		// time is epoch seconds. A future time makes every part zero or negative, which gives
		// "Just Now".
		String updatedSince = "";
		long receivedTime = Long.parseLong(time);
		Date todayDate = new Date();
		Date chatDate = new Date(receivedTime * 1000);
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(todayDate);
		Calendar chatCalendar = Calendar.getInstance();
		chatCalendar.setTime(chatDate);
		long difference = currentCalendar.getTimeInMillis()
				- chatCalendar.getTimeInMillis();

		difference = difference / 1000;
		int Second = (int) (difference % 60);
		difference = difference / 60;
		int Minute = (int) (difference % 60);
		difference = difference / 60;
		int Hour = (int) (difference % 24);
		int Days = (int) (difference / 24);
		int Week = Days / 7;
		int Month = (currentCalendar.get(Calendar.MONTH))
				- (chatCalendar.get(Calendar.MONTH));
		int Year = (currentCalendar.get(Calendar.YEAR))
				- (chatCalendar.get(Calendar.YEAR));

		int maxDaysinMonth = currentCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The threshold is the days in the current year minus one, so 364 or 365. Year and Month
		// come from calendar fields, while weeks and days come from elapsed time, so early January
		// to late December of one year is Year 0 and still counts as a year.
		if (Days >= (currentCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)-1)) {
			if (Year >= 0) {
				if (Year <= 1)
					updatedSince = "1 Year Ago";
				else if (Year > 1)
					updatedSince = Year + " " + "Years" + " " + "Ago";
			}

		} else if (Days >= maxDaysinMonth) {

			if (Month > 0) {
				if (Month == 1)
					updatedSince = "1 Month Ago";
				else if (Month > 1)
					updatedSince = Month + " " + "Months" + " " + "Ago";
			} else {
				// Wraps across a year boundary. For example, November to February gives 1 - 10 =
				// -9, then 3 Months Ago.
				Month = Month + 12;
				if (Month == 1)
					updatedSince = "1 Month Ago";
				else if (Month > 1)
					updatedSince = Month + " " + "Months" + " " + "Ago";

			}
		} else if (Week > 0) {
			if (Week == 1)
				updatedSince = "1 Week Ago";
			else if (Week > 1)
				updatedSince = Week + " " + "Weeks" + " " + "Ago";
		} else if (Days > 0) {
			if (Days == 1)
				updatedSince = "1 Day Ago";
			else if (Days > 1)
				updatedSince = Days + " " + "Days" + " " + "Ago";
		} else if (Hour > 0) {
			if (Hour == 1)
				updatedSince = "1 Hour Ago";
			else if (Hour > 1)
				updatedSince = Hour + " " + "Hours" + " " + "Ago";
		} else if (Minute > 0) {
			if (Minute == 1)
				updatedSince = "1 Minute Ago";
			else if (Minute > 1)
				updatedSince = Minute + " " + "Minutes" + " " + "Ago";

		}

		else if (Second > 0) {
			if (Second == 1)
				updatedSince = "1 Second Ago";
			else if (Second > 1)
				updatedSince = Second + " " + "Seconds" + " " + "Ago";

		} else
			updatedSince = "Just Now";

		return updatedSince;
	}
}
