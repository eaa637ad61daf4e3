/*
 * Helpers for reading a whole web page as text and stripping HTML tags from a string.
 */
package valmevik.search;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class StringFilter {
	public static String getHtmlCode(String url) {
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			URL u = new URL(url);
			try(InputStream in = u.openStream();
					InputStreamReader isr = new InputStreamReader(in, "utf-8")) {//创建字符流，读完或出错时都会关闭
				char[] buff = new char[2048];//创建用来暂时存放HTML代码的缓冲区
				int len;
				// Reads in 2048-character chunks until end of stream; any failure returns null
				// instead.
				while((len = isr.read(buff, 0, buff.length)) != -1) {
					sb.append(buff, 0, len);
				}
			}
		}
		catch(Exception e) {
			return null;//读取失败时返回null
		}
		return sb.toString();//返回读取的HTML代码
	}
	/*
	 * 从字符串中删除所有的<....> HTML标签。
	 */
	public static String removeHtmlLabel(String src) {
		// Lazy matching removes each tag separately; closing tags go first, then all remaining
		// tags.
		src = src.replaceAll("</+(.)*?>", "");
		src = src.replaceAll("<+(.)*?>", "");
		return src;
	}
}
