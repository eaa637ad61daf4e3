/*
 * Runs SearchMp3 end to end against MusicSite, a local HTTP server whose catalogue fixes the
 * expected values. Each test builds a searcher over this instance's fresh list, model and widgets,
 * starts it and joins its thread before asserting.
 */
package valmevik.search;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.MusicSite;

public class SearchMp3Test {
	private static HttpServer site;
	private final ArrayList<MusicInfo> list = new ArrayList<>();
	private final DefaultTableModel model = new DefaultTableModel(0, 8);
	private final JTextArea jta = new JTextArea();
	private final JButton searchBtn = new JButton();
	private final JButton cancelBtn = new JButton();
	private final JLabel resultLabel = new JLabel();

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 lets the OS pick a free port.
		site = MusicSite.start(0);
		// These proxy properties send http URLs opened through JDK URL connections to the local
		// server, whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
	}

	@AfterClass
	public static void stopSite() {
		site.stop(0);
	}

	private void search(String keyword, String way, boolean searching) throws InterruptedException {
		SearchMp3 s = new SearchMp3(keyword);
		s.setSearchWay(way);
		s.setArrayList(list);
		s.setTableModel(model);
		s.setTextArea(jta);
		s.setSearchBtn(searchBtn);
		s.setCancelBtn(cancelBtn);
		s.setResultLabel(resultLabel);
		// Passing false cancels the search before it starts.
		s.setSearching(searching);
		s.search();
		s.join();
	}

	@Test
	public void searchBySongNameKeepsOnlyMp3() throws Exception {
		search("风", "按歌名", true);
		assertEquals(2, list.size());
		MusicInfo first = list.get(0);
		assertEquals("晴天的风", first.getSongName());
		assertEquals("林小河", first.getSinger());
		assertEquals("夏日", first.getAlbum());
		assertEquals("3.2M", first.getSize());
		assertEquals(4, first.getSpeed());
		assertEquals("http://mp3.example.cn/1.mp3", first.getSongUrl());
		assertEquals("微风", list.get(1).getSongName());
		assertEquals(2, model.getRowCount());
		assertEquals("陈雨", model.getValueAt(1, 1));
		// The text area holds each result's toString line, in list order.
		assertEquals(first.toString() + list.get(1).toString(), jta.getText());
		assertEquals("搜索完成！共2首", resultLabel.getText());
		assertTrue(searchBtn.isEnabled());
		assertFalse(cancelBtn.isVisible());
	}

	@Test
	public void searchBySingerReadsLaterPages() throws Exception {
		search("林小河", "按歌手", true);
		// At three songs per page, the fourth hit, 灯火, can only come from requesting page 2.
		assertEquals(4, list.size());
		assertEquals("灯火", list.get(3).getSongName());
		for(MusicInfo m : list)
			assertEquals("林小河", m.getSinger());
	}

	@Test
	public void songPageThatCannotBeReadIsSkipped() throws Exception {
		search("陈雨", "按歌手", true);
		// The site gives 404 for a track with an empty source; such a hit is dropped and not
		// counted.
		assertEquals(1, list.size());
		assertEquals("微风", list.get(0).getSongName());
		assertEquals("搜索完成！共1首", resultLabel.getText());
	}

	@Test
	public void cancelledSearchAddsNoRows() throws Exception {
		search("风", "按歌名", false);
		assertEquals(0, model.getRowCount());
		assertTrue(list.isEmpty());
	}

	@Test
	public void emptyKeywordAsksForOne() throws Exception {
		search("", "按歌名", true);
		assertEquals("请输入关键字...", resultLabel.getText());
	}

	@Test
	public void lyricsOfAFoundSong() throws Exception {
		search("晴天", "按歌名", true);
		// The lyric page joins lines with <br /> inside a table, so getLrcString must return plain
		// lines joined by newlines.
		assertEquals("[00:01.00]晴天的风吹过山岗\n[00:06.00]我在路口等你", SearchMp3.getLrcString(list.get(0).getLrcUrl()));
	}

	@Test
	public void unreachableSiteReportsNetworkError() throws Exception {
		int deadPort;
		// Closing the socket leaves a port that nothing listens on, so the proxied request is
		// refused.
		try(ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(deadPort));
		try {
			search("风", "按歌名", true);
		}finally {
			// Restored in finally so later tests still reach the site.
			System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		}
		// A failed search still re-enables the search button.
		assertEquals("抱歉! 网络出现异常...", resultLabel.getText());
		assertTrue(searchBtn.isEnabled());
	}

	@Test
	public void removeHtmlLabelKeepsTextBetweenTags() {
		assertEquals("爱你爱我", StringFilter.removeHtmlLabel("<strong>爱</strong>你<strong>爱</strong>我"));
	}
}
