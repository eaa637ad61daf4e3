/*
 * Runs one keyword search on a background thread: the keyword is URL-encoded into result-page
 * URLs, each page is fetched and cut into per-song fragments, and each fragment is parsed into a
 * MusicInfo that is also added as a table row and appended to the text area. The buttons and label
 * setters must be called before search(), because run() uses those fields without null checks. The
 * volatile searching flag lets another thread stop the page and fragment loops early, and the
 * status label reports the song count at the end.
 */
package valmevik.search;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

public class SearchMp3 extends Thread {
	private String songName = "";
	private ArrayList<MusicInfo> musicList = null;
	private DefaultTableModel model = null;
	private JTextArea jta = null;
	private int endPage = 1;
	/**
	 * Volatile so that a false written by another thread through setSearching is seen by the loops
	 * in run().
	 */
	private volatile boolean searching = true;
	private JButton searchBtn;
	private JButton cancelBtn;
	private JLabel resultLabel;
	
	public SearchMp3() {}//空的构造方法
	public SearchMp3(String songName) {
		this.songName = songName;
	}
	public void setTableModel(DefaultTableModel model) {
		this.model = model;
	}
	public void setTextArea(JTextArea jta) {
		this.jta = jta;
	}
	public void setSearchBtn(JButton searchBtn) {
		this.searchBtn = searchBtn;
	}
	public void setCancelBtn(JButton cancelBtn) {
		this.cancelBtn = cancelBtn;
	}
	public void setResultLabel(JLabel resultLabel) {
		this.resultLabel = resultLabel;
	}
	public void setArrayList(ArrayList<MusicInfo> list) {
		this.musicList = list;
	}
	/**
	 * Sets how many result pages run() reads, 5 for one option and 1 for the other; any other
	 * string leaves the current value.
	 */
	public void setSearchWay(String way) {
		if(way.equals("按歌手")) {
			endPage = 5;
		}
		else if(way.equals("按歌名")) {
			endPage = 1;
		}
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public void setSearching(boolean searching) {
		this.searching = searching;
	}
	public void run() {
		boolean sign = true;
		if(sign) {
			// Clears the list, table rows and text area left from a previous search; rows are
			// removed from the last index down so the indices still to be removed stay valid.
			if(musicList != null)
				musicList.clear();
			if(model != null) {
				for(int i = model.getRowCount() -1; i >= 0; i--)
					model.removeRow(i);
			}
			if(jta != null)
				jta.setText("");
			if(!"".equals(songName)) {
				searchBtn.setEnabled(false);//把searchBtn设置为不可用
				resultLabel.setText("正在搜索...");
				String result = "搜索完成！共";
				try {
					String keyword = URLEncoder.encode(songName, "utf-8");
					// With endPage 5 this requests pages 1 to 5, and no further page is requested
					// once searching is false.
					for(int page = 1; page <= endPage && searching; page++) {//取消后不再读取后面的页
						String uStr = "http://music.yahoo.cn/s?q=" + keyword +"&m=0&page=" + page;
						String listPageCode = StringFilter.getHtmlCode(uStr);
						if(listPageCode == null) {
							searchBtn.setEnabled(true);
							resultLabel.setText("抱歉! 网络出现异常...");
							return;
						}
						cancelBtn.setVisible(true);
						// The text before the first song-cell marker lands in temp[0], so parsing
						// starts at index 1, with each later piece holding one song's row.
						String[] temp = listPageCode.split("<td class=\"m_song\">");
						for(int i = 1; i < temp.length; i++) {
							if(searching) {
								MusicInfo tempMusic = parseMusicInfo(temp[i]);
								if(tempMusic != null && musicList != null)
									musicList.add(tempMusic);
							}
							else {
								sign = false;
								searchBtn.setEnabled(true);
								resultLabel.setText("搜索完成！共" + musicList.size() + "首");
								break;
							}
						}
					}
				}catch(Exception e) {
					result = "搜索出错！已找到";//出错时不报搜索完成
				}
				// Reached after all pages finish or after any exception.
				searchBtn.setEnabled(true);
				resultLabel.setText(result + musicList.size() + "首");
				cancelBtn.setVisible(false);
			}
			else {
				resultLabel.setText("请输入关键字...");
			}
		}
	}
	
	/**
	 * Starts the thread; a Thread can be started only once, so a second call on the same instance
	 * throws IllegalThreadStateException and each search needs a new SearchMp3.
	 */
	public void search() {
		start();
	}
	
	private MusicInfo parseMusicInfo(String str) {
		MusicInfo song = new MusicInfo();
		// Fetches the song's track page, so each fragment costs one extra network request; an
		// empty result fails the .mp3 test and the song is dropped.
		String songUrl = getSongURL(str);	
		if(songUrl.toLowerCase().endsWith(".mp3")) {//如果歌曲的URL不是以".mp3"结尾的话，就直接抛弃；否则保存相关音乐信息
			song.setSongUrl(songUrl);
			song.setSongName(getSongName(str));
			song.setSinger(getSinger(str));
			song.setAlbum(getAlbum(str));
			song.setSize(getSize(str));
			song.setSpeed(getSpeed(str));
			song.setLrcUrl(getLrcUrl(str));
			
			//下面的代码是把搜索到的音乐文件的信息添加到TableModel和TextArea中去
			if(model != null) {
				// Eight columns: five song fields followed by three fixed label strings.
				Object[] obj = {
						song.getSongName(),
						song.getSinger(),
						song.getAlbum(),
						song.getSize(),
						song.getSpeed(),
						"试听" ,
						"添加",
						"下载"
					};
				model.addRow(obj);
			}
			if(jta != null) {
				jta.append(song.toString());
			}
			return song;
		}
		else {
			return null;
		}
	}
	private String getSongURL(String str) {
		// Adding 6 skips href=" and lands on the first character of the relative link, which runs
		// up to the next quote.
		int start = str.indexOf("href=") + 6;
		String partURL = str.substring(start);
		String trackURL = "http://music.yahoo.cn/" + partURL.substring(0, partURL.indexOf("\""));//取得Track所在页面的URL
		String trackPageCode = StringFilter.getHtmlCode(trackURL);//取得Track所在页面的HTML代码
		if(trackPageCode == null)
			return "";//页面读取失败时返回空串，这首歌被丢弃
		String[] temp = trackPageCode.split("歌曲出处");//以"歌曲出处"为界分割一下HTML代码
		if(temp.length < 2)
			return "";//没有歌曲出处时也丢弃这首歌
		String strTemp = temp[1];//真正的歌曲来源在第二段的HTML代码中
		start = strTemp.indexOf("http://");//找到歌曲来源的开始标签的位置
		if(start < 0)
			return "";//歌曲出处后没有链接时同样丢弃
		strTemp = strTemp.substring(start);
		int end = strTemp.indexOf("<");//找到歌曲来源的结束标签的位置
		String strReturn ="";
		// An end of 0 or -1 leaves the empty string, which makes parseMusicInfo drop the song.
		if(end > 0) {
			strReturn = strTemp.substring(0, end);//用确定的位置信息抽取出歌曲的来源
		}
		return strReturn;//返回真正的歌曲来源
	}
	private String getSongName(String str) {
		String tempSongName = "未知歌名";
		try {
			// Takes the text between the first '>' and the first </a>; if </a> is missing the
			// substring throws and the default name is kept.
			int start = str.indexOf(">") + 1;
			String temp = str.substring(start);
			int end = temp.indexOf("</a>");
			tempSongName = StringFilter.removeHtmlLabel(temp.substring(0, end));
		}catch(Exception e) {
		}
		return tempSongName;
	}
	private String getSinger(String str) {
		String tempSinger = "未知歌手";
		try {
			// 21 is the length of the singer-cell marker, so temp starts just inside that cell;
			// the name lies between the next '>' and the next </a>.
			int start = str.indexOf("<td class=\"m_singer\">") + 21;//找到歌手名称的开始标签的位置
			String temp = str.substring(start);
			start = temp.indexOf(">") + 1;
			int end = temp.indexOf("</a>");//找到歌手名称的结束标签的位置
			tempSinger = StringFilter.removeHtmlLabel(temp.substring(start, end));
		}catch(Exception e) {
		}
		return tempSinger;
	}
	private String getAlbum(String str) {
		String tempAlbum = "未知专辑";
		try {
			// 20 is the length of the album-cell marker; the rest follows the same steps as
			// getSinger.
			int start = str.indexOf("<td class=\"m_album\">") + 20;
			String temp = str.substring(start);
			start = temp.indexOf(">") + 1;
			int end = temp.indexOf("</a>");
			tempAlbum = StringFilter.removeHtmlLabel(temp.substring(start, end));
		}catch(Exception e) {
		}
		return tempAlbum;
	}
	private String getSize(String str) {
		String tempSize = "未知大小";
		try {
			// The size comes from the third piece after splitting on <td>, read up to its first
			// '<'; too few pieces throw and keep the default.
			String[] temp = str.split("<td>");
			int end = temp[2].indexOf("<");
			tempSize = StringFilter.removeHtmlLabel(temp[2].substring(0, end));
		}catch(Exception e) {
		}
		return tempSize;
	}
	private int getSpeed(String str) {
		try {
			// The offset lands three characters past the end of the 22-character marker; the
			// number runs to the next </span>, and any parse or index failure gives 1.
			int start = str.indexOf("<td><span class=\"speed") + 25;
			String temp = str.substring(start);
			int end = temp.indexOf("</span>");
			try {
				return Integer.parseInt(temp.substring(0, end));
			}catch(Exception e) {
				return 1;
			}
		}catch(Exception e) {
			return 1;
		}
	}
	private String getLrcUrl(String str) {
		String lrcUrl = "";
		try {
			int start = str.indexOf("href=\"/lyric?") + 13;
			// indexOf returns -1 when there is no lyric link, and -1 + 13 = 12, so 12 means no
			// link and the empty string is returned.
			if(start == 12) {
				return lrcUrl;
			}
			String tempStr = str.substring(start);
			int end = tempStr.indexOf("\"");
			lrcUrl = "http://music.yahoo.cn/lyric?" + tempStr.substring(0, end);
		}catch(Exception e) {
		}
		return lrcUrl;
	}
	/**
	 * Fetches a lyric page and returns the text from its first '[' up to the next </td>, with both
	 * spellings of the line-break tag removed.
	 */
	public static String getLrcString(String lrcUrl) {
		String pageString = StringFilter.getHtmlCode(lrcUrl);
		int start = pageString.indexOf('[');
		String tempStr = pageString.substring(start);
		int end = tempStr.indexOf("</td>");
		String lrcString = tempStr.substring(0, end);
		lrcString = lrcString.replaceAll("<br />", "");
		lrcString = lrcString.replaceAll("<br/>", "");
		return lrcString;
	}
}
