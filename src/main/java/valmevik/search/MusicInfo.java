/*
 * Holds one search hit as plain properties: the strings start empty and speed starts at 0.
 * toString writes all seven fields as one tab-separated, newline-ended line, and the search writes
 * these lines into the text area.
 */
package valmevik.search;

//一首搜索到的歌曲的信息
public class MusicInfo {
	private String songUrl = "";
	private String songName = "";
	private String singer = "";
	private String album = "";
	private String size = "";
	private int speed;
	/**
	 * Empty means the song has no lyrics; the window's double-click handler checks for this
	 * default to skip such rows.
	 */
	private String lrcUrl = "";

	public String getSongUrl() {
		return songUrl;
	}
	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public String getLrcUrl() {
		return lrcUrl;
	}
	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}
	//一行：歌名、歌手、专辑、大小、速度、歌曲来源、歌词地址
	public String toString() {
		return songName + "\t" + singer + "\t" + album + "\t" + size + "\t" + speed + "\t" + songUrl + "\t" + lrcUrl + "\n";
	}
}
