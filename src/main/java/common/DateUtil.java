package common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 날짜 관련 Util Class....
 */
public class DateUtil {

	/**
	 * 현재 날짜와 시간을 반환
	 * @return yyyyMMddHHmmss
	 */
	public static String getRcvDate() {

		// Date and time come from two separate calendars, so they are two clock reads, not one.
		String dateTime = getDate();
		dateTime += getTime();

		return dateTime;
	}

	/**
	 * return date string:yyyyMMdd 
	 *
	 */
	public static String getDate() {
		String dateTime;

		Calendar calendar = new GregorianCalendar();
		// The year is not zero-padded. Calendar.MONTH is zero-based, so January is 0 and the +1
		// below makes it "01".
		dateTime = String.valueOf(calendar.get(Calendar.YEAR));
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.MONTH) + 1));
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

		return dateTime;
	}

	/**
	 * return time string:HHmmss 
	 *
	 */
	public static String getTime() {
		String dateTime;

		Calendar calendar = new GregorianCalendar();
		// HOUR_OF_DAY runs from 0 to 23, so 14:05:09 gives "140509".
		dateTime = make2Zero( String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) );
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.MINUTE)));
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.SECOND)));

		return dateTime;
	}

	/**
	 * get Yesterday date
	 * @return yyyyMMdd
	 */
	public static String getYesterdayDate() {
		Calendar pcalendar=new GregorianCalendar();

        // Subtracting from the day field also rolls the month and year back, so on 2024-03-01 this
        // gives "20240229".
        pcalendar.add(Calendar.DAY_OF_MONTH,-1);

		String dateTime = String.valueOf(pcalendar.get(Calendar.YEAR));
		dateTime += make2Zero( String.valueOf(pcalendar.get(Calendar.MONTH) + 1));
		dateTime += make2Zero( String.valueOf(pcalendar.get(Calendar.DATE)) );

		return dateTime;
	}

	/**
	 * add days
	 * @param format: yyyyMMdd
	 * @return yyyyMMdd
	 */
	public static String addM2M(String mmddDate, int addDate) {

		Calendar calendar = new GregorianCalendar();
		// The input needs at least 8 leading digits. A shorter string throws
		// StringIndexOutOfBoundsException and a non-digit throws NumberFormatException.
		int year = Integer.parseInt(mmddDate.substring(0, 4));
		int month = Integer.parseInt(mmddDate.substring(4, 6)) - 1;
		int date = Integer.parseInt(mmddDate.substring(6, 8));

		// Only the date fields are replaced; the time of day stays at the current moment. For
		// example, "20231231" with addDate 1 gives "20240101".
		calendar.set(year, month, date);
		calendar.add(Calendar.DATE, addDate);

		String dateTime = String.valueOf(calendar.get(Calendar.YEAR));
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.MONTH) + 1)) ;
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))  );

		return dateTime;
	}

	/**
	 * add days
	 * @param format : yyyyMMdd
	 * @return yyyyDDD
	 */
	public static String addM2D(String mmddDate, int addDate) {

		Calendar calendar = new GregorianCalendar();
		int year = Integer.parseInt(mmddDate.substring(0, 4));
		int month = Integer.parseInt(mmddDate.substring(4, 6)) - 1;
		int date = Integer.parseInt(mmddDate.substring(6, 8));

		calendar.set(year, month, date);
		calendar.add(Calendar.DATE, addDate);

		String dateTime = String.valueOf(calendar.get(Calendar.YEAR));
		// The day of the year is padded to three digits, so "20240210" with 0 gives "2024041".
		dateTime += make3Zero( String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)) );

		return dateTime;
	}

	/**
	 * add days
	 * @param format:yyyyDDD
	 * @return yyyyMMdd
	 */
	public static String addD2M(String dddDate, int addDate) {

		Calendar calendar = new GregorianCalendar();
		int year = Integer.parseInt(dddDate.substring(0, 4));
		int date = Integer.parseInt(dddDate.substring(4, 7));

		// The year must be set before DAY_OF_YEAR so the day is counted within that year. For
		// example, "2024060" with 0 gives "20240229".
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_YEAR, date);
		calendar.add(Calendar.DATE, addDate);

		String dateTime = String.valueOf(calendar.get(Calendar.YEAR));
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.MONTH) + 1)) ;
		dateTime += make2Zero( String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) );

		return dateTime;
	}
	/**
	 * @param srcDate 입력시간 "yyyymmddhhmm"
	 * @return gap 입력시간과 현재시간의 분단위 차이값
	 */
	public static int gapMin4Now(String srcDate) {
		   Calendar calNow = new GregorianCalendar();
		   Calendar calSrc = new GregorianCalendar(Integer.parseInt(srcDate.substring(0,4)),(Integer.parseInt(srcDate.substring(4,6))-1),Integer.parseInt(srcDate.substring(6,8)),Integer.parseInt(srcDate.substring(8,10)),Integer.parseInt(srcDate.substring(10,12)));
		   // The result is floored, so it is negative when srcDate is in the future, and -30
		   // seconds becomes -1. Seconds of srcDate are taken as 0.
		   return (int)Math.floor((calNow.getTime().getTime() - calSrc.getTime().getTime())/(1000*60.0));
	 }
	/**
	 * @param srcDate 입력시간 "yyyymmddhhmmss"
	 * @return gap 입력시간과 현재시간의 초단위 차이값
	 */
	public static int gapSec4Now(String srcDate) {
		   Calendar calNow = new GregorianCalendar();
		   Calendar calSrc = new GregorianCalendar(Integer.parseInt(srcDate.substring(0,4)),(Integer.parseInt(srcDate.substring(4,6))-1),Integer.parseInt(srcDate.substring(6,8)),Integer.parseInt(srcDate.substring(8,10)),Integer.parseInt(srcDate.substring(10,12)),Integer.parseInt(srcDate.substring(12,14)));
		   // The result is floored, so a source time 1.5 seconds ahead of now gives -2.
		   return (int)Math.floor((calNow.getTime().getTime() - calSrc.getTime().getTime()) / 1000.0);
	 }
	/**
	 * 두날짜간의 날수 차이 구하기
	 * @param from_date:yyyyMMdd
	 * @param to_date:yyyyMMdd
	 * @return (to_date-from_date)가 반환한다.
	 */
	public static long dateDiff(String from_date,String to_date) {
			// first date
			Calendar cal1=Calendar.getInstance();
    		int year=Integer.parseInt(from_date.substring(0, 4));
			int month=Integer.parseInt(from_date.substring(4, 6)) -1;
			int date=Integer.parseInt(from_date.substring(6, 8));
			// Both calendars are set to midnight; only the milliseconds of each getInstance call stay.
			cal1.set(year,month,date,0,0,0);
			long date1InMsecs = cal1.getTime().getTime();
			// second date
			Calendar cal2=Calendar.getInstance();
    		year=Integer.parseInt(to_date.substring(0, 4));
			month=Integer.parseInt(to_date.substring(4, 6)) -1;
			date=Integer.parseInt(to_date.substring(6, 8));
			cal2.set(year,month,date,0,0,0);
			long date2InMsecs = cal2.getTime().getTime();
			// how many milliseconds in a day
			final long millisecsInADay = 1000*60*60*24;
			// Rounded, so a day of 23 or 25 hours across a daylight-saving change still counts as one;
			// "20240101" to "20240131" gives 30.
			return Math.round((date2InMsecs - date1InMsecs) / (double) millisecsInADay);
	}
	
	/**
	 * 입력한 날짜의 요일을 구한다.
	 * @param strDate: yyyyMMdd  
	 * @return 
	 *        1 :Sunday
	 *        2 :Monday
	 *        3 :Tuesday
	 *        4 :Wednesday
	 *        5 :Thursday
	 *        6 :Friday
	 *        7 :Saturday
	 */
	public static int getDayOfWeek(String strDate){
		Calendar cal=Calendar.getInstance();
		int year=Integer.parseInt(strDate.substring(0, 4));
		int month=Integer.parseInt(strDate.substring(4, 6)) -1;
		int date=Integer.parseInt(strDate.substring(6, 8));
		cal.set(year,month,date);
		// For example, "20240101" gives 2 (Monday).
		return cal.get(Calendar.DAY_OF_WEEK) ;
	}
	
	/**
	 * Left-pads one-digit values to two characters, so "7" becomes "07". Longer values are
	 * returned unchanged.
	 */
	private static String make2Zero(String sourceString) {
		if(sourceString.length() < 2) {
			return "0" + sourceString;
		}
		return sourceString;
	}
	
	/**
	 * Pads to three characters, so "5" becomes "005" and "41" becomes "041".
	 */
	private static String make3Zero(String sourceString) {
		if(sourceString.length() < 2) {
			return "00" + sourceString;
		} else if (sourceString.length() < 3) {
			return "0" + sourceString;
		}
		return sourceString;
	}
	
	/**
	 * return date(CET) string:yyyyMMddHHmmss 
	 *
	 */
	public static String getDateEuTime() {
		StringBuffer sb = new StringBuffer();
		String year;
		String month;
		String date;
		String hourOfDay;
		String min;
		String sec;
		
		// The fields are read in the CET zone instead of the JVM default, so the result differs
		// from getRcvDate by the zone offset.
		TimeZone tz = TimeZone.getTimeZone("CET");
		Calendar calendar = new GregorianCalendar(tz);
		year = String.valueOf(calendar.get(Calendar.YEAR));
		month = make2Zero( String.valueOf(calendar.get(Calendar.MONTH) + 1));
		date = make2Zero( String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		hourOfDay = make2Zero( String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) );
		min = make2Zero( String.valueOf(calendar.get(Calendar.MINUTE)));
		sec = make2Zero( String.valueOf(calendar.get(Calendar.SECOND)));
		
		sb.append(year);
		sb.append(month);
		sb.append(date);
		sb.append(hourOfDay);
		sb.append(min);
		sb.append(sec);
		
		return sb.toString();
	}	
	
	/**
	 * 요청된 시간의 다음날 09:00:00 데이터를 조회할 수 있도록 날짜를 설정해주는 메소드
	 * 정확한 시간 데이터 몇시, 몇분, 몇초 상관없이 09시 00분 00초까지의 데이터를 조회할 수 있도록 한다.
	 * @param appDateTime - (Format:yyyyMMddHHmmss)
	 * @return midstDateTime - (Format:yyyyMMddHHmmss)
	 */
	public static String getNextMidstDateTime(String appDateTime) {

		String strAppDate	= null;
		String strAppHh		= null;
		String strAppMm		= null;
		String strAppSs		= null;
		
		int intYear			= 0;
		int intMonth		= 0;
		int intDate			= 0;
								
		int intHh			= 0;
		int intMm			= 0;
		int intSs			= 0;
		
		boolean isNextDay = false;
		
		String midstDateTime	= null;
		String midstTime		= "090000";
		
		try {
			
			// 요청일시를 날짜와 시간으로 분리
			strAppDate	= appDateTime.substring(0, 8);		// yyyyMMdd
			strAppHh	= appDateTime.substring(8, 10);		// hh
			
			strAppMm	= appDateTime.substring(10, 12);	// mm
			strAppSs	= appDateTime.substring(12, 14);	// ss
			
			intHh = Integer.parseInt(strAppHh);
			intMm = Integer.parseInt(strAppMm);
			intSs = Integer.parseInt(strAppSs);

			// 09:00:00 이후이면 다음날로 넘긴다.
			if(intHh > 9) {
				isNextDay = true;
			} else if(intHh == 9) {
				if(intMm > 0) isNextDay = true;
				else if(intMm == 0) isNextDay = intSs > 0;
			}
			
			if(isNextDay) {
				midstDateTime = addM2M(strAppDate, 1) + midstTime;
			} else {
				midstDateTime = strAppDate + midstTime;
			}
			
		} catch(Exception e) {
			System.out.println("DateUtil.getNextMidstDateTime:error=" + e);
			// midstDateTime is still null here, so input shorter than 14 characters or not numeric
			// gives null.
			return midstDateTime;
		}
		return midstDateTime;
	}
	
	/**
	 * 전달받은 연,월,일를 통해 유효한 일자 정보인지 여부를 반환하는 메소드
	 * 예)(2010,02,29) 는 윤년이 아닌경우 전달을 받을때는 유효하지 않은 날짜이므로 false 을 반환한다.
	 * @param year
	 * @param month
	 * @param date
	 * @return 유효여부 true, false
	 */
	public static boolean checkDate(int year, int month, int date) {
		boolean isValid = false;
		
		// GregorianCalendar is lenient by default, so out-of-range values roll over. Reading the
		// fields back catches this: (2010, 2, 29) becomes March 1 and returns false.
		Calendar cal = new GregorianCalendar(year, month - 1, date);
		
	    int calYear = cal.get(Calendar.YEAR);
	    int calMonth = cal.get(Calendar.MONTH) + 1;
	    int calDate = cal.get(Calendar.DATE);
	    		
		if( (calYear == year) && (calMonth == month) && (calDate == date) ) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 입력받은 데이터 형식이 yyyyMMdd 의 형식으로 날짜가 유효한지 여부를 반환하는 메소드
	 * @param str
	 * @return 유효여부 true, false
	 */
	public static boolean checkDateStr(String str) {
		boolean dateValidity = true;
		try {
			int year = Integer.parseInt(str.substring(0,4));
			int month = Integer.parseInt(str.substring(4,6));
			// substring(6) takes the whole remainder, so "2024010105" gives day 105 and fails.
			// Null or short input is caught here and returns false.
			int date = Integer.parseInt(str.substring(6));
			dateValidity = checkDate(year,month,date);
		} catch(Exception e) {
			e.printStackTrace();
			dateValidity = false;
		}
		return dateValidity;
	}
}
