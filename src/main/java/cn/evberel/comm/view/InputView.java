/*
 * Turns stored file names into full addresses by prefixing the file server base; complete http or
 * https addresses are returned unchanged.
 */
package cn.evberel.comm.view;

/**
 * 题目中的图片、录音地址
 */
public class InputView {

	private static final String FILE_URL = "http://www.studyhub.example/files/";

	/**
	 * 完整的地址不变，文件名加上文件服务器的地址
	 */
	public static String makeUrl(String s) {
		if (s.startsWith("http://") || s.startsWith("https://")) {
			return s;
		}
		return FILE_URL + s;
	}
}
