/*
 * A Swing window that runs one SearchMp3 per click of the search button and shows its results. The
 * searcher is handed the shared result list, table model, text area, buttons and label, and fills
 * or toggles them itself as it runs. Cancel clears the current searcher's flag. Double-clicking a
 * row that has lyrics loads them into the text area.
 */
package valmevik.search;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

//驱动SearchMp3的示例窗口
public class SearchExample extends JFrame {
	private JTextField keywordField = new JTextField(15);
	/**
	 * The chosen text goes as-is to setSearchWay; the tests pass these same strings.
	 */
	private JComboBox<String> wayBox = new JComboBox<>(new String[] {"按歌名", "按歌手"});
	private JButton searchBtn = new JButton("搜索");
	private JButton cancelBtn = new JButton("取消");
	private JLabel resultLabel = new JLabel(" ");
	private DefaultTableModel model = new DefaultTableModel(new Object[] {"歌名", "歌手", "专辑", "大小", "速度", "试听", "添加", "下载"}, 0);
	private JTable table = new JTable(model);
	private JTextArea jta = new JTextArea(8, 60);
	private ArrayList<MusicInfo> musicList = new ArrayList<>();
	private SearchMp3 searchMp3;

	public SearchExample() {
		super("MP3搜索");
		JPanel top = new JPanel();
		top.add(keywordField);
		top.add(wayBox);
		top.add(searchBtn);
		top.add(cancelBtn);
		top.add(resultLabel);
		cancelBtn.setVisible(false);//搜索时由SearchMp3显示
		table.setDefaultEditor(Object.class, null);//单元格不可编辑
		searchBtn.addActionListener(e -> search());
		// This can only be clicked after a search has shown the button, and by then search() has
		// set searchMp3.
		cancelBtn.addActionListener(e -> searchMp3.setSearching(false));
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {//双击有歌词的歌曲显示歌词
				int row = table.getSelectedRow();
				// getSelectedRow gives -1 when nothing is selected. The row index is also used on
				// musicList, so table rows and list entries must stay in the same order.
				if(e.getClickCount() == 2 && row >= 0 && !musicList.get(row).getLrcUrl().isEmpty())
					jta.setText(SearchMp3.getLrcString(musicList.get(row).getLrcUrl()));
			}
		});
		add(top, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(jta)));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
	}

	private void search() {
		//线程只能启动一次，每次搜索新建一个SearchMp3
		searchMp3 = new SearchMp3(keywordField.getText());
		searchMp3.setSearchWay((String) wayBox.getSelectedItem());
		searchMp3.setArrayList(musicList);
		searchMp3.setTableModel(model);
		searchMp3.setTextArea(jta);
		searchMp3.setSearchBtn(searchBtn);
		searchMp3.setCancelBtn(cancelBtn);
		searchMp3.setResultLabel(resultLabel);
		searchMp3.search();
	}

	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> new SearchExample().setVisible(true));
	}
}
