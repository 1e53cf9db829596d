/*
 * Runs CnsReportClientVer1 with settings read from a cnspay.property file that is written to the
 * temp dir and found through cnspay.config.file, against a local HTTPS ReportServer that serves
 * stubs/reports. Test 1 downloads a report and compares it with the source. Test 2 then rewrites
 * the session key, reloads the shared ConfigCnsclient and checks a refused request and an invalid
 * date, so the @Order sequence matters.
 */
package rpt;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

import common.ConfigCnsclient;
import common.DateUtil;
import payreport.ReportServer;

/** Settings from the property file, against the report server stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportByPropertyFileTest {

	static final Path REPORTS = Paths.get("stubs/reports");

	@TempDir
	static Path dir;
	static Path conf;
	static HttpsServer server;

	@BeforeAll
	static void start() throws Exception {
		server = ReportServer.start(REPORTS, 48311);
		conf = dir.resolve("cnspay.property");
		// This key must match the one the server holds for cnstest01m, or every request is
		// refused.
		writeSettings("a1b2c3d4e5f6sessionkey");
		System.setProperty("cnspay.config.file", conf.toString());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static void writeSettings(String sessionkey) throws Exception {
		Files.writeString(conf, "CNSPAY.downloadpath=" + dir + "/\nCNSPAY.sid=cnstest01m\nCNSPAY.idgubn=M\n"
				+ "CNSPAY.appversion=1.0\nCNSPAY.testgubn=dev\nCNSPAY.sessionkey=" + sessionkey + "\n"
				+ "CNSPAY.logDir=" + dir + "\nCNSPAY.logPfx=CL_\nCNSPAY.logSfx=.log\n");
	}

	@Test
	@Order(1)
	void downloadsTheStoredReport() throws Exception {
		assertEquals("0000", new CnsReportClientVer1().fnReportReq("cnspay.property", "20261216", "T"));

		List<String> got = Files.readAllLines(dir.resolve("cnstest01mT20261216.csv"), StandardCharsets.UTF_8);
		// The saved file, read as UTF-8, equals the UTF-8 source line by line, including the
		// Korean header, so the text survives the EUC-KR transfer.
		assertEquals(Files.readAllLines(REPORTS.resolve("cnstest01mT20261216.csv"), StandardCharsets.UTF_8), got);
		assertTrue(got.get(0).contains("거래일자"), got.get(0));
	}

	@Test
	@Order(2)
	void refusedRequestAndBadDate() throws Exception {
		writeSettings("not-the-servers-key");
		// The client keeps reading settings loaded earlier, so without refresh the new key would
		// not be used.
		ConfigCnsclient.getInstance("cnspay.property").refresh();
		// The server refuses the hash: the call fails and no report file is written.
		assertThrows(Exception.class, () -> new CnsReportClientVer1().fnReportReq("cnspay.property", "20261216", "S"));
		// A refused request leaves no report file behind.
		assertFalse(Files.exists(dir.resolve("cnstest01mS20261216.csv")));

		// 20260230 is 30 February and is not a valid date, so 8005 is logged, followed by 8888.
		// The thrown message carries the 8888 text.
		Exception e = assertThrows(Exception.class, () -> new CnsReportClientVer1().fnReportReq("20260230", "S"));
		assertTrue(e.getMessage().startsWith("기타오류가 발생했습니다."), e.getMessage());
		String log = Files.readString(dir.resolve("CL_" + DateUtil.getDate() + ".log"), StandardCharsets.UTF_8);
		int bad = log.indexOf("[8005] 유효하지 않은 날짜입니다.");
		assertTrue(bad > 0 && log.indexOf("[8888] 기타오류가 발생했습니다.", bad) > bad, log);
	}
}
