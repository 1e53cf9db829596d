package common;

import java.security.MessageDigest;

/**
 * SHA-256 단방향 해쉬 생성 Util Class
 */
public class FN_SHA256 {

	/**
	 * 입력 문자열의 SHA-256 해쉬값을 반환
	 * @param str 해쉬 대상 문자열
	 * @return 64자리 소문자 16진수 문자열
	 */
	public static String getSHA256WAS(String str) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] digest = md.digest(str.getBytes("UTF-8"));

		StringBuffer sb = new StringBuffer(64);
		for (int idx = 0; idx < digest.length; idx++) {
			sb.append(Integer.toString((digest[idx] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
}
