package common;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import rpt.RequestReportDto;

/**
 * Logger that appends lines to one file per directory and day, named dir + file separator + prefix
 * + yyyyMMdd + suffix. All state is static, so every instance shares the same open channels, maps,
 * formats and stop flag.
 */
public class ClLogWriter
{	
	private static ClLogWriter instanceObject = null;

	private static HashMap loggerMap;
	private static HashMap preDateMap;
	private static FileChannel cout = null;
	private static SimpleDateFormat dateformatDay = null;
	private static SimpleDateFormat timeformatDay = null;
	private static String g_logSfx, g_logPfx, g_logDir;
	private static String preDate = null;
	private static String lineseparator = null;
	private static String fileSeparator = null;
	private static boolean writeStop = false;
	private static String startStopMessage = "";
	
	private static RequestReportDto configDto;
	private static boolean useConfigDto = false;
	
	/** 생성자.
	 *
	 * 설정화일에서 로그 디렉토리, 로그화일명 접두사, 확장자를 읽어온다.
	 *
	 * @param sConfFileName 설정화일명
	 */
	public ClLogWriter(String sConfFileName)
	{
		getConf(sConfFileName);
	} //end of constructor


	public ClLogWriter(String sConfFileName, RequestReportDto dto)
	{
		// This must be set before getConf runs, because getConf reads configDto when useConfigDto
		// is true.
		ClLogWriter.configDto = dto;
		getConf(sConfFileName);
	} //end of constructor


	public synchronized static ClLogWriter getInstance(String sConfFileName) throws Throwable
	{
		// Only the first call creates the instance; later calls return it and ignore the file name
		// given.
		if(instanceObject == null )
			instanceObject = new ClLogWriter(sConfFileName);

		return instanceObject ;
	}


	public synchronized static ClLogWriter getInstance(String sConfFileName, RequestReportDto dto) throws Throwable
	{
		if(instanceObject == null )
		{
			// The flag must be set before the constructor, since getConf picks its source from it.
			// Once an instance exists, the dto of a later call is ignored.
			useConfigDto = true;
			instanceObject = new ClLogWriter(sConfFileName, dto);
		}
		return instanceObject ;
	}


	/** Date Format을 생성.
	 *
	 * 로그화일 명. 화일 끝에 쓰이는 현재시각을 출력하기위해 쓰인다.
	 * write -> getCurrDate
	 *
	 * @param date Date
	 * @return 특정형식의 시각을 가진 문자열(String)
	 */
	public String getCurrDate(Date date)
	{
		return dateformatDay.format(date);
	} //end of method getCurrDate(Date)


	/** Time Format을 생성.
	 *
	 * 로그기록. 화일내용에 쓰이는 현재시각을 출력하기위해 쓰인다.
	 * setMsg -> getCurrTime
	 *
	 * @param date Date
	 * @return 특정형식의 시각을 가진 문자열(String)
	 */
	public synchronized String getCurrTime(Date date)
	{
		return timeformatDay.format(date);
	} //end of method getCurrTime(Date)


	/** 특정 날자를 일(day) 형식으로 만듬(formatDay)
	 *
	 * @param date Date
	 * @return 특정형식의 시각을 가진 문자열(String)
	 */
	public String getDate(Date date)
	{
		return new SimpleDateFormat("dd").format(date);
	} //end of method getDate


	/** 특정 날짜를 시(hour) 형식으로 만듬(formatDay).
	 *
	 * @param date Date
	 * @return 특정형식의 시각을 가진 문자열(String)
	 */
	public String getTime(Date date)
	{
		return new SimpleDateFormat("HH").format(date);
	} //end of method getTime


	/**  Get parameters from configuration file (or from the RequestReportDto)
	 *
	 */
	public static void getConf(String sConfFileName)
	{
		ConfigCnsclient conf = null;
		String logSfx_key = "CNSPAY.logSfx" ;
		String logPfx_key = "CNSPAY.logPfx" ;
		String logDir_key = "CNSPAY.logDir" ;
		// Both maps start empty here; write opens a channel for each path the first time it is
		// used.
		loggerMap = new HashMap();
		preDateMap = new HashMap();
		dateformatDay = new SimpleDateFormat("yyyyMMdd");
		timeformatDay = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss"); //yyyy/MM/dd-HH:mm:ss
		lineseparator = System.getProperty("line.separator");
		fileSeparator = System.getProperty("file.separator");
		try
		{
			if (ClLogWriter.useConfigDto)
			{
				g_logDir = ClLogWriter.configDto.getLogDir() ;
				g_logPfx = ClLogWriter.configDto.getLogPfx() ;
				// With the dto the suffix is always ".log"; only directory and prefix come from
				// it.
				g_logSfx = ".log";
			}
			else
			{
				conf = ConfigCnsclient.getInstance(sConfFileName);
				// Defaults apply when a key is absent, e.g. "./DCL_yyyyMMdd.log".
				g_logDir = conf.getString(logDir_key, ".") ;
				g_logPfx = conf.getString(logPfx_key, "DCL_") ;
				g_logSfx = conf.getString(logSfx_key, ".log") ;
			}
		}
		catch(Exception e)
		{
			// The prefix shows which failure happened: "ECL_" for an Exception, "TCL_" for any
			// other Throwable.
			g_logDir = "." ;
			g_logPfx = "ECL_";
			g_logSfx = ".log";
			e.printStackTrace();
		}
		catch(Throwable th)
		{
			g_logDir = "." ;
			g_logPfx = "TCL_";
			g_logSfx = ".log";
			th.printStackTrace();
		}
	} //end of method getConf


	/** 설정환경 합수출력.
	 *
	 */
	public String printValues()
	{
		StringBuffer sbValues = new StringBuffer() ;
		sbValues.append("g_logDir=").append(g_logDir).append("\n");
		sbValues.append("g_logPfx=").append(g_logPfx).append("\n");
		sbValues.append("g_logSfx=").append(g_logSfx).append("\n");
		return sbValues.toString();
	}



	/** 로그내용을 화일에 기록.
	 * 현재시각, sMid, 리포트 종류, 메소드명을 고정길이로 붙여 한 줄로 기록함
	 *
	 */
	public void setMsg(String sMid, String sReportType, String methodName, String message)
	{
		Date date = new Date();
		StringBuffer sbMSG = new StringBuffer() ;
		// Layout is time [mid] [type] [method] message. Fields are padded or cut to 20, 1 and 30
		// bytes in the platform charset, so columns line up.
		sbMSG.append(getCurrTime(date))
		      .append(" [")
		      .append(makeNSpaceBytes(20,sMid))
		      .append("] ")
		      .append("[")
		      .append(makeNSpaceBytes(1,sReportType))
		      .append("] ")
		      .append("[")
		      .append(makeNSpaceBytes(30,methodName))
		      .append("] ")
		      .append(message);
		println( sbMSG.toString() );
	}



	/** 한줄 명령으로 파일 기록(FileOutputStream & FileChannel)
	 *
	 *
	 */
	public void println(String msg)
	{
		write( g_logDir, msg);
	} //end of method println


	/** FileOutputStream & FileChannel을 사용 - Logfile 에 write.
	 *
	 */
	public synchronized void write(String path, String message)
	{
		Date date = new Date();
		String currDate = getCurrDate(date);
		StringBuffer sb = new StringBuffer();
		// The name is rebuilt on every call from today's date, so a change of day selects a new
		// file.
		String log_file = sb.append(path).append( fileSeparator ).append(g_logPfx).append(currDate).append(g_logSfx).toString();
		try
		{
			if(loggerMap.containsKey(path))
			{
				cout = (FileChannel)(loggerMap.get(path));
				preDate = (String) (preDateMap.get(path));

				// Day rollover: the old channel is closed and the new day's file replaces it under
				// the same path key.
				if(!preDate.equals(currDate))
				{
					cout.close();
					preDate = currDate;
					// Append mode keeps earlier lines when a day's file already exists, e.g. after
					// a restart.
					cout = (new FileOutputStream(log_file, true)).getChannel();
					loggerMap.put(path, cout);
					preDateMap.put(path, preDate);
				}
			}
			else
			{
				preDate = currDate;
				cout = (new FileOutputStream(log_file, true)).getChannel();
				loggerMap.put(path, cout);
				preDateMap.put(path, preDate);
			}
			// A pending start or stop marker is written once, ahead of the message, even while
			// writing is stopped, and then cleared.
			if(!"".equals(startStopMessage))
			{
				byte msgByte[] = startStopMessage.getBytes();
				ByteBuffer buf = ByteBuffer.allocateDirect(msgByte.length);
				buf.clear();
				buf.put(msgByte);
				buf.flip();
				cout.write(buf);
				startStopMessage = "";
			}
			// While stopped, the file is still opened and rolled over, but the message is dropped.
			if (!writeStop)  {
				StringBuffer messageBuf = new StringBuffer();
				messageBuf.append(message).append(lineseparator);

				// Bytes use the platform default charset.
				byte msgByte[] = messageBuf.toString().getBytes();
				ByteBuffer buf = ByteBuffer.allocateDirect(msgByte.length);
				buf.clear();
				buf.put(msgByte);
				buf.flip();
				cout.write(buf);
			}

		}//end of try
		catch (Exception e)  {e.printStackTrace();}
 	} //end of method write(String, String)


	/**
	 * Closes every channel still held in loggerMap.
	 */
	protected void finalize() throws Throwable
	{
		Set keySet = loggerMap.keySet();
		String[] keyArr = (String[])keySet.toArray(new String[0]);
		for(int idx = 0;idx < keyArr.length; idx++)
		{
			if(loggerMap.containsKey(keyArr[idx]))
			{
				cout = (FileChannel)(loggerMap.get(keyArr[idx]));
				if (null != cout)
					cout.close();
			}
		}
	}
	/**  writing 작업 중지 표시를 반환
	 *
	 *   logfile 에 쓰는 행위가 정지할 필요가 있을 때 사용함
	 *
	 */
	public boolean isWriteStopped()  {
		return writeStop;
	}

	/**  로그화일에 쓰는 행위를 중단함
	 *   => 중단 시각을 기록함
	 */
	public synchronized void writeStop()  {
		// The stop time is not written here; the next write call puts the marker into the file.
		writeStop = true;
		long stampTime = System.currentTimeMillis();
		// Marker is "writeStopped " + Date.toString() + two spaces + epoch millis + line
		// separator.
		startStopMessage = "writeStopped " + new Date(stampTime) + "  " + stampTime + lineseparator;
	}

	/**  로그화일에 쓰는 행위를 개시함
	 *   => 동시에 시작 시각을 기록함
	 */
	public synchronized void writeStart()  {
		writeStop = false;
		long stampTime = System.currentTimeMillis();
		startStopMessage = "writeStarted " + new Date(stampTime) + "  " + stampTime + lineseparator;
	}


	public void test()
	{
		// for test
		System.out.println("Start Time >>" + new Date());
		String sConfFileName = "cnspay.property";

		try
		{
	   		ClLogWriter atw = ClLogWriter.getInstance(sConfFileName);
	   		atw.printValues();
			atw.println("안녕하세요 반가워요 ");

	   		ClLogWriter atw2 = ClLogWriter.getInstance(sConfFileName);
			atw2.println("새로운 시작이 될수 있었으면 좋겠어요 ");

			// atw and atw2 are the same instance. Each line is written before the stop or start
			// check, so lines 0 to 100 and 4001 onward reach the file, and 101 to 4000 are
			// dropped.
			for (int idx = 0 ; idx < 50000; idx++)
			{
				atw.println("M1안녕하세요 반가워요 " + idx);
		 		atw2.println("M2안녕하세요 반가워요 " + idx);
		 		if (idx == 100) {
					atw.writeStop();
			 	}
			 	if (idx == 4000) {
					atw.writeStart();
			 	}
			}
		}
		catch (Throwable  e)
		{
				e.printStackTrace();
		}

		System.out.println("End Time >>" + new Date());
	}


	public static void main(String[] args)
	{
		// for test
		System.out.println("Start Time >>" + new Date());
		String sConfFileName = "cnspay.property";
		if (args!=null && args.length >0) {
			sConfFileName = args[0];
		}
		try
		{
			ClLogWriter atw = ClLogWriter.getInstance(sConfFileName);
			atw.printValues();
			atw.println("안녕하세요 반가워요 ");

			ClLogWriter atw2 = ClLogWriter.getInstance(sConfFileName);
			atw2.println("새로운 시작이 될수 있었으면 좋겠어요 ");

			for (int idx = 0 ; idx < 50000; idx++)
			{
				atw.println("M1안녕하세요 반가워요 " + idx);
		 		atw2.println("M2안녕하세요 반가워요 " + idx);
		 		if (idx == 100) {
					atw.writeStop();
			 	}
			 	if (idx == 4000) {
					atw.writeStart();
			 	}
			}
		}
		catch (Throwable  e)
		{
				e.printStackTrace();
		}

		System.out.println("End Time >>" + new Date());
	}
    
    
    //바이트 길이가 length 보다 짧으면 뒤에 공백을 채우고, 길면 length 바이트까지 자름
    public static String makeNSpaceBytes(int length, String sourceString) {
      String returnString = "";
      int byteLength = sourceString.getBytes().length;

      if (byteLength > length)
         return getByteSubstring(sourceString,0,length);
      else if (byteLength == length)
         return sourceString;
      else {
         for(int ix=0; ix<length-byteLength; ix++) {
            returnString = returnString + " ";
         }
         returnString = sourceString + returnString;
         return returnString;
      }
   }


   private static String getByteSubstring(String str, int startByte, int endByte) {
      int startPos = 0;
      int endPos = 0;

      startPos = getPos(str,startByte);
      endPos = getPos(str,endByte);

      return str.substring(startPos,endPos);
   }


   //바이트 위치 bytePos 를 넘지 않는 가장 가까운 문자 위치를 찾음
   private static int getPos(String str, int bytePos) {
      int pos = 0;
      int inc = 0;
      int tempPos = 0;
      int initPos = 0;
      int byteLen = 0;

      initPos = bytePos > str.length()? str.length() : bytePos ;

      do {
         tempPos = initPos + inc;
         byteLen = str.substring(0,tempPos).getBytes().length;
         if (byteLen <= bytePos) {
            pos = tempPos;
         } else if (byteLen - bytePos == 1) {
            inc--;
         } else {
            inc = inc - (byteLen - bytePos)/2;
         }
      } while (byteLen > bytePos);

      return pos;
   }


}
