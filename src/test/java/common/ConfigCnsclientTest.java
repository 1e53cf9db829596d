/*
 * Checks how ConfigCnsclient finds its settings file, how it reads EUC-KR text, how it treats
 * missing keys, how it prints its settings in order and how it reloads them. The tests run in
 * @Order sequence, share the temp dir and the cnspay.config.file property, and test 3 reuses the
 * instance that test 2 got from getInstance("a.property").
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigCnsclientTest {

	@TempDir
	static Path dir;

	@Test
	@Order(1)
	void unreadableFileThrows() {
		System.setProperty("cnspay.config.file", dir.resolve("missing.property").toString());
		// A missing file makes getInstance throw, and the message ends with "is not readable "
		// including the trailing space.
		Exception e = assertThrows(Exception.class, () -> ConfigCnsclient.getInstance("missing.property"));
		assertTrue(e.getMessage().endsWith("is not readable "), e.getMessage());
	}

	@Test
	@Order(2)
	void readsKeysDefaultsKoreanAndRereads() throws Exception {
		Path conf = dir.resolve("a.property");
		// The file is encoded as EUC-KR, so getting the Korean value back intact shows the reader
		// decodes that charset.
		Files.write(conf, "b.key=2\nCNSPAY.name=한글 상점\na.key=1\n".getBytes(Charset.forName("EUC-KR")));
		System.setProperty("cnspay.config.file", conf.toString());

		ConfigCnsclient cfg = ConfigCnsclient.getInstance("a.property");
		assertEquals("한글 상점", cfg.get("CNSPAY.name"));
		assertEquals("1", cfg.getString("a.key"));
		// The two-argument get and getString return the given default only when the key is absent.
		// The one-argument get throws instead.
		assertEquals("dflt", cfg.get("no.key", "dflt"));
		assertEquals("1", cfg.getString("a.key", "dflt"));
		assertThrows(Exception.class, () -> cfg.get("no.key"));

		// A TreeMap sorts the keys, and capitals sort before lower case ('C' is 67, 'a' is 97), so
		// CNSPAY.name comes before a.key, which comes before b.key. The output starts with the
		// file name and a blank line.
		String printed = cfg.toPrintString(new TreeMap());
		String nl = System.lineSeparator();
		assertTrue(printed.startsWith("Configuration_File_Name = " + conf + nl + nl), printed);
		assertTrue(printed.indexOf("CNSPAY.name") < printed.indexOf("a.key")
				&& printed.indexOf("a.key") < printed.indexOf("b.key"), printed);

		Files.writeString(conf, "a.key=changed\n");
		// refresh rereads the same file, so the changed value replaces the one read before.
		cfg.refresh();
		assertEquals("changed", cfg.get("a.key"));

		Path other = dir.resolve("b.property");
		Files.writeString(other, "c.key=3\n");
		// refreshWnewConf switches to another file, takes its keys and drops all keys of the
		// previous one, as the a.key check shows.
		cfg.refreshWnewConf(other.toString());
		assertEquals("3", cfg.get("c.key"));
		assertEquals(other.toString(), cfg.getConfFileName());
		assertThrows(Exception.class, () -> cfg.get("a.key"));
	}

	@Test
	@Order(3)
	void lookupOrder() throws Exception {
		ConfigCnsclient cfg = ConfigCnsclient.getInstance("a.property");
		String home = System.getProperty("user.home");
		try {
			// This test covers the lookup order. With no cnspay.config.file set,
			// <home>/config_cnspay/<name> is used if it exists. Otherwise the path
			// <home>/cnspay/config_cnspay/<name> is returned even though no file is there. A set
			// property wins over both and is returned unchanged.
			System.setProperty("user.home", dir.toString());
			System.clearProperty("cnspay.config.file");
			String sep = File.separator;
			assertEquals(dir + sep + "cnspay" + sep + "config_cnspay" + sep + "x.property", cfg.getConfFileLocation("x.property"));

			Files.createDirectories(dir.resolve("config_cnspay"));
			Files.writeString(dir.resolve("config_cnspay").resolve("x.property"), "");
			assertEquals(dir + sep + "config_cnspay" + sep + "x.property", cfg.getConfFileLocation("x.property"));

			System.setProperty("cnspay.config.file", "given.property");
			assertEquals("given.property", cfg.getConfFileLocation("x.property"));
		} finally {
			// Only user.home is restored, so cnspay.config.file stays set to "given.property"
			// after this test.
			System.setProperty("user.home", home);
		}
	}
}
