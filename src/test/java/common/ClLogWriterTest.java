/*
 * Checks three things about ClLogWriter: its fallback settings, its fixed-width log line layout
 * with the stop and start markers, and whether its timestamp formatting holds up under several
 * threads. The tests run in @Order sequence and share the static temp dir and the
 * cnspay.config.file system property. Test 3 sets nothing itself, so it relies on the property and
 * the log.property file left by test 2.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClLogWriterTest {

	@TempDir
	static Path dir;

	@Test
	@Order(1)
	void missingSettingsFileFallsBackToEclPrefix() {
		// The named file does not exist, so every setting below must come from ClLogWriter's
		// defaults rather than from a file.
		System.setProperty("cnspay.config.file", dir.resolve("missing.property").toString());
		String values = new ClLogWriter("missing.property").printValues();
		assertTrue(values.contains("g_logDir=.\n"), values);
		assertTrue(values.contains("g_logPfx=ECL_\n"), values);
		assertTrue(values.contains("g_logSfx=.log\n"), values);
	}

	@Test
	@Order(2)
	void writesFixedColumnsAndStopStartMarkers() throws Throwable {
		Path conf = dir.resolve("log.property");
		// The file sets directory, prefix and suffix, so the log for today is written to
		// dir/T_<yyyyMMdd>.txt, the path rebuilt on the file-resolving line below.
		Files.writeString(conf, "CNSPAY.logDir=" + dir + "\nCNSPAY.logPfx=T_\nCNSPAY.logSfx=.txt\n");
		System.setProperty("cnspay.config.file", conf.toString());

		ClLogWriter log = ClLogWriter.getInstance("log.property");
		log.setMsg("M001", "T", "fnReportReq()", "start");
		// The columns have fixed widths, as the asserts show. The mid column is 20 wide: "M001"
		// plus 16 spaces, while this 28-byte mid is cut to "MID_LONGER_THAN_TWEN". The type column
		// keeps one character, so "AS" becomes "A". The method column is 30 wide: "fnReportReq()"
		// is 13 characters plus 17 spaces, and "m" takes 29 spaces.
		log.setMsg("MID_LONGER_THAN_TWENTY_BYTES", "AS", "m", "cut");
		// Text printed between writeStop and writeStart never reaches the file. The file ends with
		// 5 lines: two messages, the stop marker, the start marker and "again".
		log.writeStop();
		log.println("dropped 1");
		log.println("dropped 2");
		log.writeStart();
		log.println("again");

		Path file = dir.resolve("T_" + DateUtil.getDate() + ".txt");
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		assertEquals(5, lines.size(), lines.toString());
		assertTrue(lines.get(0).matches("\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d "
				+ "\\[M001 {16}\\] \\[T\\] \\[fnReportReq\\(\\) {17}\\] start"), lines.get(0));
		assertTrue(lines.get(1).endsWith(" [MID_LONGER_THAN_TWEN] [A] [m" + " ".repeat(29) + "] cut"), lines.get(1));
		assertTrue(lines.get(2).startsWith("writeStopped "), lines.get(2));
		assertTrue(lines.get(3).startsWith("writeStarted "), lines.get(3));
		// println writes its text alone, with no timestamp or columns, unlike setMsg.
		assertEquals("again", lines.get(4));
	}

	@Test
	@Order(3)
	void timeStampsStayWholeWhenThreadsLogTogether() throws Throwable {
		ClLogWriter log = ClLogWriter.getInstance("log.property");
		int[] wrong = new int[1];
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Each thread walks instants that are (t+1) days plus one second apart, for example
			// 86,401,000 ms for thread 0, so the four threads format different times at once. The
			// product i*step is computed as a long, because step is long.
			long step = 86_400_000L * (t + 1) + 1000;
			threads[t] = new Thread(() -> {
				SimpleDateFormat own = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
				for (int i = 0; i < 20000; i++) {
					Date date = new Date(i * step);
					try {
						// A thread-local SimpleDateFormat gives the expected text. Any mismatch or
						// runtime exception from the shared log's getCurrTime counts as a failure.
						if (!own.format(date).equals(log.getCurrTime(date))) {
							// The counter is updated by all four threads, so each increment locks
							// the array.
							synchronized (wrong) { wrong[0]++; }
						}
					} catch (RuntimeException e) {
						synchronized (wrong) { wrong[0]++; }
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong[0]);
	}
}
