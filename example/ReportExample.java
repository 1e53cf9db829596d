import rpt.CnsReportClientVer1;

/**
 * The library's example: downloads one report with the settings of cnspay.property
 * (or the file named by -Dcnspay.config.file) and prints the result code.
 *
 *   java -cp target/classes ... example/ReportExample.java <yyyyMMdd> <T|S|M|AS|AR>
 */
public class ReportExample {

	public static void main(String[] args) throws Exception {
		String sResCode = new CnsReportClientVer1().fnReportReq(args[0], args[1]);
		System.out.println(sResCode);
	}
}
