/*
 * Downloads one day's report for a merchant or agent ID from a remote server over HTTPS and saves
 * it as a CSV file. fnReportReq takes its settings either from a RequestReportDto given through
 * setConfigByDto or from a properties file. It checks them and the requested date and type, then
 * builds a SHA-256 hash of date, ID, session key and current time. callReport picks the server URL
 * from the test-mode setting and sends the values as a GET query through sendHttps. The response
 * body is written under the download path with a name built from ID, type and date.
 */
package rpt;

import common.ClLogWriter;
import common.ConfigCnsclient;
import common.DateUtil;
import common.FN_SHA256;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * CNS 거래내역 배치 보고서 정산내역 가맹점 배치파일 클라이언트 파일
 */
public class CnsReportClientVer1 {
	
	/**
	 * callReport picks one of these three URLs by the testgubn setting and appends only the query
	 * string to it.
	 */
	String sDevPgUrl = "https://dev.payreport.example:48311/trans/retrieveReportFile.do";		//Dev Server
	
	String sTestPgUrl = "https://test.payreport.example:11443/trans/retrieveReportFile.do";	//Test Server
	
	String sRealPgUrl = "https://report.payreport.example:443/trans/retrieveReportFile.do";	//Real Server
	
	/**
	 * Created in fnReportReq on the first call and reused by later calls on this instance; if
	 * creation throws, the error is only printed and the field stays null.
	 */
	ClLogWriter cl_log;
	
	
	/***********************************************************************************
	 * Config DTO 적용 변수들.
	 */
	RequestReportDto configDto = new RequestReportDto();
	/**
	 * Once true, every later fnReportReq call on this instance reads its settings from configDto
	 * instead of the properties file.
	 */
	boolean useConfigDto = false;
	/**
	 * Must be called before the first fnReportReq for the DTO to reach the logger, because the
	 * logger is created only once and is not rebuilt here.
	 */
	public void setConfigByDto(RequestReportDto inputDto) throws Exception {
		useConfigDto = true;
		configDto = inputDto;
	}
	/**********************************************************************************/
	
	
	/**
	 * 보고서를 요청하고 리턴값을 받는 함수.
	 * 
	 * @param sReqDate		String	요청일자 Format: YYYYMMDD
	 * @param sReportType	String	T:배치 거래내역, S:정산내역, M:문서, AS:브랜드별 정산내역, AR:브랜드별 배치 거래내역
	 * @return String sResCode	String	종료 코드
	 * @throws Exception
	 */
	public String fnReportReq(String sReqDate, String sReportType) throws Exception {
		// Delegates with the default configuration file name.
		return fnReportReq("cnspay.property", sReqDate, sReportType);
	}
	
	/**
	 * Returns "0000" for a non-empty report body and "" for an empty one. Every failed check and
	 * every other error ends as a thrown Exception, so callers never receive the 8001 to 8005 or
	 * 8888 codes as a return value; those codes appear only in the log.
	 */
	public String fnReportReq(String sConfFileName, String sReqDate, String sReportType) throws Exception {

		String sResCode = "";
		String sResBody = "";
		ConfigCnsclient conf = null;

		String sDownPath = "";					//다운로드 경로
		String sSId = "";						//상점아이디
		String sIdGubn = "";					//아이디구분
		String sVersion = "";					//APP 버잔
		String sTestGubn = "";					//테스트구분
		String sTdateTime = "";					//요청일시
		String sSessionkey = "";				//생성된 세션키

		String fileFullName = "";				//파일 이름(경로 + 파일명)

		
		//로그 초기화
		try{
			// Because the logger is built only on the first call, a different sConfFileName on a
			// later call changes the settings read below but not the log configuration.
			if(cl_log == null){
				if( useConfigDto ) {
					cl_log = ClLogWriter.getInstance(sConfFileName, configDto);
				}else {
					cl_log = ClLogWriter.getInstance(sConfFileName);
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}

		try {
			if( useConfigDto ) {
				sDownPath = configDto.getDownloadpath();
				sSId = configDto.getSid();
				sIdGubn = configDto.getIdgubn();
				sVersion = configDto.getAppversion();
				sTestGubn = configDto.getTestgubn();
				// Holds only HHmmss of the current local time, with no date part; the same value
				// goes into the hash and the TDATETIME parameter, so both must stay in step.
				sTdateTime = DateUtil.getTime();
				sSessionkey = configDto.getSessionkey();
			}else {
				conf = ConfigCnsclient.getInstance(sConfFileName);
				// The path is joined to the file name with no separator, so a path such as
				// "/data/" gives "/data/M001T20240101.csv".
				sDownPath = conf.get("CNSPAY.downloadpath",".");
				sSId = conf.get("CNSPAY.sid", "");
				sIdGubn = conf.get("CNSPAY.idgubn", "");
				sVersion = conf.get("CNSPAY.appversion", "");
				sTestGubn = conf.get("CNSPAY.testgubn", "");
				sTdateTime = DateUtil.getTime();
				sSessionkey = conf.get("CNSPAY.sessionkey", "");
			}
			
			cl_log.setMsg(sSId, sReportType, "fnReportReq()", "cns client Proc start-----");

			//세션키 유효성 체크
			if(sSessionkey.equals("") || sSessionkey == null){
				// Each check below sets its own code (8001 to 8005) and throws; the catch at the
				// end of this block logs the failure again as 8888 and rethrows.
				sResCode = "8001";
				
				cl_log.setMsg(sSId, sReportType, "fnReportReq().Exception", "[" + sResCode + "] 유효하지 않은 세션키입니다.");
				
				throw new Exception("유효하지 않은 세션키입니다.");
			}

			//아이디 구분 유효성 체크(M:상점아이디, G:Agent아이디)
			if(!sIdGubn.equals("M") && !sIdGubn.equals("G")){
				sResCode = "8002";
				
				cl_log.setMsg(sSId, sReportType, "fnReportReq().Exception", "[" + sResCode + "] 유효하지 않은 아이디 구분입니다.");
				
				throw new Exception("유효하지 않은 아이디 구분입니다.");
			}

			//테스트 구분 유효성 체크 (dev:DEV 서버, test:테스트 서버, prod:리얼 서버)
			if(!sTestGubn.equals("dev") && !sTestGubn.equals("test") && !sTestGubn.equals("prod")){
				sResCode = "8003";
				
				cl_log.setMsg(sSId, sReportType, "fnReportReq().Exception", "[" + sResCode + "] 유효하지 않은 테스트 구분입니다.");
				
				throw new Exception("유효하지 않은 테스트 구분입니다.");
			}

			//보고서 타입 유효성 체크
			if(!sReportType.equals("T") && !sReportType.equals("S") && !sReportType.equals("M") && !sReportType.equals("AS")&& !sReportType.equals("AR")){
				sResCode = "8004";
				
				cl_log.setMsg(sSId, sReportType, "fnReportReq().Exception", "[" + sResCode + "] 유효하지 않은 대사파일구분입니다.");
				
				throw new Exception("유효하지 않은 대사파일구분입니다.");
			}
			
			//날자 유효성 체크
			if(!DateUtil.checkDateStr(sReqDate)){
				// checkDateStr returns false for non-numeric text and for impossible dates such as
				// "20230229", because the calendar rolls them over to another day.
				sResCode = "8005";
				
				cl_log.setMsg(sSId, sReportType, "fnReportReq().Exception", "[" + sResCode + "] 유효하지 않은 날짜입니다.");
				
				throw new Exception("유효하지 않은 날짜입니다.");
			}

			//단방향 해쉬코드 생성
			String sRHash = FN_SHA256.getSHA256WAS(sReqDate + sSId + sSessionkey + sTdateTime);
			
			
			//CNS Server Request
			CnsReportClientVer1 client = new CnsReportClientVer1();
			// A fresh instance sends the request; it holds the same fixed URLs, and callReport
			// uses nothing from this instance's logger or DTO.
			sResBody = client.callReport(sReqDate, sSId, sIdGubn, sReportType, sTdateTime, sRHash, sVersion, sTestGubn);
			
			if(!sResBody.equals("") && sResBody != null){
				// sendHttps throws on any failure, so sResCode stays "" only for an empty report.
				sResCode = "0000";
			}

			cl_log.setMsg(sSId, sReportType, "fnReportReq().sResCode", sResCode);
			
			//보고서 파일 생성		
			String fileName = genReportFileName(sSId, sReportType, sReqDate);
			fileFullName = sDownPath + fileName;

			cl_log.setMsg(sSId, sReportType, "fnReportReq().fileFullName", fileFullName);
			
			// Runs even when the body is empty, so an empty report still creates or overwrites a
			// file of the same name.
			writer(fileFullName, sResBody);

			cl_log.setMsg(sSId, sReportType, "fnReportReq()", "cns client Proc End-------");
			
		} catch (Exception e) {
			// Catches the validation throws above as well as network and file errors; the new
			// Exception's message appends the original exception's text.
			sResCode = "8888";
			
			cl_log.setMsg(sSId, sReportType, "fnReportReq().Exception", "[" + sResCode + "] 기타오류가 발생했습니다.");
			
			e.printStackTrace();

			throw new Exception("기타오류가 발생했습니다." + e);
		}

		return sResCode;
	}


	/**
	 * Values are appended to the query without URL encoding, so they are sent exactly as given.
	 * sTestGubn has already been limited to dev, test or prod, so one of the three URLs is always
	 * chosen.
	 */
	private String callReport(String sReqDate, String sSId, String sIdGubn, String sReportType, String sTdateTime, String sRHash, String sVersion, String sTestGubn) throws Exception {

		String sUrl = "";
		String reqParam = "";

		reqParam = "?";
		reqParam += "RDATE=" + sReqDate;
		reqParam += "&SID=" + sSId;
		reqParam += "&IDGUBUN=" + sIdGubn;
		reqParam += "&RTYPE=" + sReportType;
		reqParam += "&TDATETIME=" + sTdateTime;
		reqParam += "&RHASH=" + sRHash;
		reqParam += "&APPVERSION=" + sVersion;

		//DEV 서버, 테스트 서버, 리얼 서버 로직
		if(sTestGubn.endsWith("dev"))
			sUrl = sDevPgUrl;
		else if(sTestGubn.endsWith("test"))
			sUrl = sTestPgUrl;
		else if(sTestGubn.endsWith("prod"))
			sUrl = sRealPgUrl;

		return sendHttps(sUrl, reqParam);
	}

	/**
	 * cns server에 Request를 보내고 리턴값을 텍스트로 받는다.
	 * 
	 * @param url:		cns server Url
	 * @param param:	Request 내용
	 * @return 결과값 String
	 * @throws Exception
	 */
	String sendHttp(String url, String param) throws Exception{

		BufferedReader in = null;
		BufferedReader response = null;
		URLConnection conn = null;

		try{
			StringBuffer sbUrl = new StringBuffer(128);
			sbUrl.append(url).append(param);

			conn = new URL(sbUrl.toString()).openConnection();

			if (conn == null) {
				throw new Exception("get connection failed");
			}

			// Decodes the reply as UTF-8 and trims each line before joining lines with CRLF.
			response = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream()), "utf-8"));
			String returnStr = null;
			StringBuffer sb = new StringBuffer(128);

			while ((returnStr = response.readLine()) != null) {
				returnStr = returnStr.trim();
				sb.append(returnStr).append("\r\n");
			}

			return sb.toString().trim();

		}finally {
			try {
				if(in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * cns server에 Report Request를 보내고 리턴값을 텍스트로 받는다.(https전송)
	 * 
	 * @param urlString:	cns server URL
	 * @param param:		Request 내용
	 * @return 결과값 String
	 * @exception Exception
	 */
	public String sendHttps(String urlString, String param) throws IOException, NoSuchAlgorithmException, KeyManagementException, Exception {

		BufferedReader response = null;
		HttpsURLConnection conn = null;

		try {
			StringBuffer sbUrl = new StringBuffer(128);
			sbUrl.append(urlString).append(param);

			// The URL must use https, since the opened connection is cast to HttpsURLConnection.
			URL url = new URL(sbUrl.toString());
			conn = (HttpsURLConnection) url.openConnection();

			if (conn == null) {
				throw new Exception("get connection failed");
			}

			conn.connect();
			conn.setInstanceFollowRedirects(true);

			// The body is decoded as EUC-KR; each line is trimmed and rejoined with CRLF, then the
			// whole text trimmed, so "  a \n b \n" becomes "a\r\nb".
			response = new BufferedReader(new InputStreamReader(conn.getInputStream(),"euc-kr"));
			String returnStr = null;
			StringBuffer sb = new StringBuffer(128);

			while ((returnStr = response.readLine()) != null) {
				returnStr = returnStr.trim();
				sb.append(returnStr).append("\r\n");
			}

			return sb.toString().trim();

		}finally {
			try {
				// Close errors are only printed, so they never replace the returned text or an
				// exception already thrown.
				if (response != null) response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 보고서 파일 생성
	 * @param sRes:	보고서 데이터
	 * @throws IOException
	 */
	private void writer (String fileFullName, String sRes) throws IOException { 

		// FileWriter truncates any existing file and uses the platform default charset;
		// try-with-resources flushes and closes the writer even if write fails.
		try (BufferedWriter file = new BufferedWriter( new FileWriter( fileFullName ) )) {

			if (file != null)
				System.out.println("파일생성 성공");  

			file.write(sRes);
			
		} 
	}
	
	/**
	 * Joins ID, report type and date with a ".csv" extension; sid "M001", type "AS" and date
	 * "20240131" give "M001AS20240131.csv".
	 */
	private String genReportFileName(String sMid, String sReportType, String sReqDate) throws Exception {
		
		String fileName = null;
		StringBuffer fileNameBuffer = null;
		String ext = "csv";
		
		try {
			fileNameBuffer = new StringBuffer();
			
			fileNameBuffer.append(sMid);					//1)-Merchant ID
			fileNameBuffer.append(sReportType);				//2)-Report Type.
			fileNameBuffer.append(sReqDate);				//3)-Report Date.
			fileNameBuffer.append(".");
			fileNameBuffer.append(ext);
			
			fileName = fileNameBuffer.toString();
			
		} catch (Exception e) {
			throw e;
			
		} finally {
			fileNameBuffer = null;
		}
		
		return fileName;
	}
}
