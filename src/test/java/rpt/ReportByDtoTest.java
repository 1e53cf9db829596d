/*
 * Runs CnsReportClientVer1 with settings taken from a RequestReportDto against a local HTTPS
 * ReportServer on port 48311, which serves the CSV files under stubs/reports. Results are checked
 * in the downloaded file and in the client's log, DTO_<yyyyMMdd>.log in the temp dir. Every call
 * in a test appends to that same daily log.
 */
package rpt;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

import common.DateUtil;
import payreport.ReportServer;

/** Settings from a RequestReportDto, against the report server stand-in. */
class ReportByDtoTest {

	@TempDir
	static Path dir;
	static HttpsServer server;

	@BeforeAll
	static void start() throws Exception {
		server = ReportServer.start(Paths.get("stubs/reports"), 48311);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static RequestReportDto dto() {
		RequestReportDto dto = new RequestReportDto();
		// The download path ends with a slash, and the report lands at
		// <path><sid><type><date>.csv, for example cnstest01mS20261216.csv.
		dto.setDownloadpath(dir + "/");
		dto.setSid("cnstest01m");
		dto.setIdgubn("M");
		dto.setAppversion("1.0");
		dto.setTestgubn("dev");
		// The server accepts a request only when its hash is built with this key for SID
		// cnstest01m, so changing either value makes every download fail.
		dto.setSessionkey("a1b2c3d4e5f6sessionkey");
		dto.setLogDir(dir.toString());
		dto.setLogPfx("DTO_");
		return dto;
	}

	String log() throws Exception {
		return Files.readString(dir.resolve("DTO_" + DateUtil.getDate() + ".log"), StandardCharsets.UTF_8);
	}

	@Test
	void downloadsWithDtoSettings() throws Exception {
		RequestReportDto dto = dto();
		CnsReportClientVer1 client = new CnsReportClientVer1();
		client.setConfigByDto(dto);
		assertEquals("0000", client.fnReportReq("20261216", "S"));
		assertTrue(Files.readString(dir.resolve("cnstest01mS20261216.csv"), StandardCharsets.UTF_8).contains("정산금액"));
		// The log labels the result with the method name and a suffix, padded to the 30-wide
		// column.
		assertTrue(log().contains("[fnReportReq().sResCode        ] 0000"), log());
	}

	@Test
	void checkedMistakesThrowAfterLogging() throws Exception {
		CnsReportClientVer1 client = new CnsReportClientVer1();
		// Each checked mistake is logged with its own code, then as 8888, and thrown.
		assertMistake(client, "8001", d -> d.setSessionkey(""), "T");
		assertMistake(client, "8002", d -> d.setIdgubn("X"), "T");
		assertMistake(client, "8003", d -> d.setTestgubn("real"), "T");
		assertMistake(client, "8004", d -> { }, "Z");
		// A report that can't be saved fails too.
		RequestReportDto noDir = dto();
		// The folder does not exist, so saving the report throws even though the download itself
		// is valid.
		noDir.setDownloadpath(dir + "/missing/");
		client.setConfigByDto(noDir);
		assertThrows(Exception.class, () -> client.fnReportReq("20261216", "T"));
	}

	void assertMistake(CnsReportClientVer1 client, String code, Consumer<RequestReportDto> change, String type) throws Exception {
		RequestReportDto bad = dto();
		change.accept(bad);
		client.setConfigByDto(bad);
		// The code passed as the third argument is only the failure message and is not compared
		// with the exception.
		assertThrows(Exception.class, () -> client.fnReportReq("20261216", type), code);
		String log = log();
		// Each log line starts with a timestamp, so a match is never at 0. The 8888 entry must
		// come after the specific code, showing the order in which they are logged.
		int at = log.indexOf("[" + code + "] ");
		assertTrue(at > 0 && log.indexOf("[8888] ", at) > at, code + "\n" + log);
	}
}
