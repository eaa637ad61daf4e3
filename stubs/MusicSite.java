/*
 * 音乐网站 music.yahoo.cn 的替身(stand-in)：只提供 SearchMp3 读取的搜索页、歌曲页和歌词页，歌曲目录在 stubs/songs.tsv。
 * 在项目根目录启动: java stubs/MusicSite.java 8080 ，再以 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 让代码经它访问。
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves three HTML pages from the tab-separated catalogue, which is read once at start:
 * /s?q=…&page=… lists songs whose title or singer contains q, three per page, with q wrapped in
 * strong tags; /track and /lyric with an id give that song's source or its lyric lines. Any other
 * request, an unknown id or an empty field gets 404 "Not Found".
 */
public class MusicSite {
	private static final int PAGE_SIZE = 3;//每页歌曲数

	public static HttpServer start(int port) throws IOException {
		//目录每行: id 歌名 歌手 专辑 大小 速度 歌曲来源(为空时歌曲页不存在) 歌词(各行以|分隔，可为空)
		List<String[]> songs = new ArrayList<>();
		for(String line : Files.readAllLines(Paths.get("stubs/songs.tsv"))) {
			if(!line.isEmpty())
				songs.add(line.split("\t", -1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> answer(ex, songs));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("MusicSite listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void answer(HttpExchange ex, List<String[]> songs) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for(String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = ex.getRequestURI().getPath();
		String body = null;
		if(path.equals("/s") && query.containsKey("q")) {
			body = searchPage(songs, query.get("q"), Integer.parseInt(query.getOrDefault("page", "1")));
		}
		for(String[] s : songs) {
			if(!s[0].equals(query.get("id")))
				continue;
			if(path.equals("/track") && !s[6].isEmpty())
				body = "<p>歌曲出处：" + s[6] + "</p>";
			else if(path.equals("/lyric") && !s[7].isEmpty())
				body = "<table><tr><td>" + s[7].replace("|", "<br />\n") + "</td></tr></table>";
		}
		byte[] bytes = (body == null ? "Not Found" : "<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	//歌名或歌手含关键字的歌曲，第page页；关键字以<strong>标出
	private static String searchPage(List<String[]> songs, String q, int page) {
		List<String[]> found = new ArrayList<>();
		for(String[] s : songs) {
			if(!q.isEmpty() && (s[1].contains(q) || s[2].contains(q)))
				found.add(s);
		}
		String mark = "<strong>" + q + "</strong>";
		StringBuilder sb = new StringBuilder("<table>");
		for(int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, found.size()); i++) {
			String[] s = found.get(i);
			sb.append("<tr><td class=\"m_song\"><a href=\"track?id=").append(s[0]).append("\">").append(s[1].replace(q, mark))
				.append("</a></td><td class=\"m_singer\"><a href=\"#\">").append(s[2].replace(q, mark))
				.append("</a></td><td class=\"m_album\"><a href=\"#\">").append(s[3])
				.append("</a></td><td>").append(s[7].isEmpty() ? "" : "<a href=\"/lyric?id=" + s[0] + "\">歌词</a>")
				.append("</td><td>").append(s[4])
				.append("</td><td><span class=\"speed").append(s[5]).append("\">").append(s[5]).append("</span></td></tr>\n");
		}
		return sb.append("</table>").toString();
	}
}
