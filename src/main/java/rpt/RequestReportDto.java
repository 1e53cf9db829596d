/*
 * Holds the settings that CnsReportClientVer1 reads instead of the properties file after
 * setConfigByDto. Each setter turns null into the field's default, so no getter returns null: an
 * empty string for the request settings, "." and "_CL" for the log directory and prefix.
 */
package rpt;

public class RequestReportDto {
	/**
	 * Left at their empty defaults, sessionkey, idgubn and testgubn each fail fnReportReq's
	 * checks, so they must be set before use.
	 */
	private String downloadpath = ""; 
	private String sid = "";                       
	private String idgubn = "";                    
	private String appversion = "";                
	private String testgubn = "";                  
	private String sessionkey = "";     
	
	// 로그 디렉토리, 로그파일 접두명.
	private String logDir = ".";
	/**
	 * Not read by the report client itself; the client passes the whole DTO to
	 * ClLogWriter.getInstance.
	 */
	private String logPfx = "_CL";
	
	public String getDownloadpath() {
		return downloadpath;
	}
	
	public String getSid() {
		return sid;
	}
	
	public String getIdgubn() {
		return idgubn;
	}
	
	public String getAppversion() {
		return appversion;
	}
	
	public String getTestgubn() {
		return testgubn;
	}
	
	public String getSessionkey() {
		return sessionkey;
	}
	
	public String getLogDir() {
		return logDir;
	}

	public String getLogPfx() {
		return logPfx;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath == null ? "" : downloadpath;
	}
	
	public void setSid(String sid) {
		this.sid = sid == null ? "" : sid;
	}
	
	public void setIdgubn(String idgubn) {
		this.idgubn = idgubn == null ? "" : idgubn;
	}
	
	public void setAppversion(String appversion) {
		this.appversion = appversion == null ? "" : appversion;
	}
	
	public void setTestgubn(String testgubn) {
		this.testgubn = testgubn == null ? "" : testgubn;
	}
	
	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey == null ? "" : sessionkey;
	}
	
	public void setLogDir(String logDir) {
		this.logDir = logDir == null ? "." : logDir; 
	}

	public void setLogPfx(String logPfx) {
		this.logPfx = logPfx == null ? "_CL" : logPfx;
	}
}
