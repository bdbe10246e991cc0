/*
 * Shows recorded files from four subfolders of clsFile.STRSAVEPATH2 in four tabs. Each tab has its
 * own ListView, ArrayList and GroupAdapter. onCreate builds the tabs and lists, then fills each
 * list by scanning its folder through updateFileList. Tapping a row stores the folder-relative
 * path in mSelFile and the list it came from in mSelmode, then opens a popup menu. The popup's
 * play item starts clsVideo on that file. Its remove item deletes the file and rescans only the
 * list named by mSelmode.
 */
package com.priterel.kistvue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadActivity extends Activity implements View.OnClickListener {

	private ListView mListNormal, mListEvent, mListParking, mListManual;
	/**
	 * Each list's rows. The adapter with the same suffix wraps this exact ArrayList, so adding to
	 * it and calling notifyDataSetChanged updates the screen.
	 */
	public ArrayList<ListData> mAryListNormal, mAryListEvent,
			mAryListParking, mAryListManual;
	public GroupAdapter mGrpAdapterNormal, mGrpAdapterEvent,
			mGrpAdapterParking, mGrpAdapterManual;

	private TabHost mTabHost;
	private int m_activeViewID;
	/**
	 * Tab indices in the order initTab adds the tabs. onTabChanged maps TabHost.getCurrentTab()
	 * onto them.
	 */
	public final static int TAB_NORMAL = 0;
	public final static int TAB_EVENT = 1;
	public final static int TAB_PARKING = 2;
	public final static int TAB_MANUAL = 3;
	/**
	 * Index of the selected tab. Only the tab change listener sets it, so it stays 0 (TAB_NORMAL)
	 * until the tab changes.
	 */
	public int mTabMode;

	/**
	 * Subfolder names relative to clsFile.STRSAVEPATH2. The trailing slash lets a file name be
	 * appended directly, e.g. "event/" + name. updateFileList also compares its argument with
	 * these by equals to pick a list.
	 */
	public static String NORMAL_PATH = "normal/";
	public static String EVENT_PATH = "event/";
	public static String PARKING_PATH = "park/";
	public static String MANUAL_PATH = "manual/";

	public String mTaskStatus = "NONE";
	/**
	 * Path of the last tapped row relative to clsFile.STRSAVEPATH2, such as NORMAL_PATH plus the
	 * file name. It is null until a row is tapped.
	 */
	public String mSelFile = null;
	/**
	 * Which list the last tap came from: 1 normal, 2 event, 3 parking, 4 manual, and 0 before any
	 * tap. The remove action uses it to reload that one list.
	 */
	public int mSelmode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		// Tabs and adapters must exist before the load calls, because updateFileList adds to these
		// ArrayLists and notifies the adapters created here.
		initTab();
		initListView();

		loadNormal();
		loadEvent();
		loadParking();
		loadManual();
	}

	@Override
	public void onClick(View v) {
	}

	public void initTab() {
		mTabHost = (TabHost) findViewById(R.id.tabHost2);
		// setup() must run before addTab when the TabHost is found by id.
		mTabHost.setup();

		// Tab 생성 (host 부분의 레이아웃 설정임)
		// 상시 탭 생성
		TabHost.TabSpec spec = mTabHost.newTabSpec("tab1");
		// Each tab shows one of the four ListViews already in the layout, so the tab content is
		// given as a view id.
		spec.setContent(R.id.listView_normal);
		spec.setIndicator("상시");
		mTabHost.addTab(spec);

		// 이벤트 탭 생성
		spec = mTabHost.newTabSpec("tab2");
		spec.setContent(R.id.listView_event);
		spec.setIndicator("이벤트");
		mTabHost.addTab(spec);

		// 주차 탭 생성
		spec = mTabHost.newTabSpec("tab2");
		spec.setContent(R.id.listView_parking);
		spec.setIndicator("주차");
		mTabHost.addTab(spec);

		// 사용자 탭 생성
		spec = mTabHost.newTabSpec("tab2");
		spec.setContent(R.id.listView_manual);
		spec.setIndicator("사용자");
		mTabHost.addTab(spec);

		// 설정한 값으로 화면을 세팅
		mTabHost.setCurrentTab(TAB_NORMAL);

		// 탭 클릭이 된 후 동작하는 부분
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// Copies the new tab index into mTabMode. An index outside 0..3 leaves mTabMode
			// unchanged.
			public void onTabChanged(String tabId) {
				int selTab = mTabHost.getCurrentTab();
				switch (selTab) {
				case TAB_NORMAL:
					mTabMode = TAB_NORMAL;
					break;
				case TAB_EVENT:
					mTabMode = TAB_EVENT;
					break;
				case TAB_PARKING:
					mTabMode = TAB_PARKING;
					break;
				case TAB_MANUAL:
					mTabMode = TAB_MANUAL;
					break;
				default:
					break;
				}
			}
		});
	}

	public void initListView() {
		initListNormal();
		initListEvent();
		initListParking();
		initListManual();
	}

	public void initListNormal() {
		mListNormal = (ListView) findViewById(R.id.listView_normal);
		mAryListNormal = new ArrayList<ListData>();
		mGrpAdapterNormal = new GroupAdapter(this, R.layout.listview,
				mAryListNormal);
		mListNormal.setAdapter(mGrpAdapterNormal);
		// position indexes mAryListNormal directly, which works because the adapter was built on
		// this same list.
		mListNormal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// mSelmode and mSelFile are set before the popup opens, because the menu handler
				// reads them later instead of receiving the row.
				mSelmode = 1;
				ListData selItem = mAryListNormal.get(position);
				mSelFile = NORMAL_PATH + selItem.getname();
				onPopupButtonClick(view);
			}
		});
	}

	/**
	 * Same wiring as initListNormal for the event folder, with mSelmode 2.
	 */
	public void initListEvent() {
		mListEvent = (ListView) findViewById(R.id.listView_event);
		mAryListEvent = new ArrayList<ListData>();
		mGrpAdapterEvent = new GroupAdapter(this, R.layout.listview,
				mAryListEvent);
		mListEvent.setAdapter(mGrpAdapterEvent);
		mListEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				mSelmode = 2;
				ListData selItem = mAryListEvent.get(position);
				mSelFile = EVENT_PATH + selItem.getname();
				onPopupButtonClick(view);
			}
		});
	}

	/**
	 * Same wiring as initListNormal for the parking folder, with mSelmode 3.
	 */
	public void initListParking() {
		mListParking = (ListView) findViewById(R.id.listView_parking);
		mAryListParking = new ArrayList<ListData>();
		mGrpAdapterParking = new GroupAdapter(this, R.layout.listview,
				mAryListParking);
		mListParking.setAdapter(mGrpAdapterParking);
		mListParking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				mSelmode = 3;
				ListData selItem = mAryListParking.get(position);
				mSelFile = PARKING_PATH + selItem.getname();
				onPopupButtonClick(view);
			}
		});
	}

	/**
	 * Same wiring as initListNormal for the manual folder, with mSelmode 4.
	 */
	public void initListManual() {
		mListManual = (ListView) findViewById(R.id.listView_manual);
		mAryListManual = new ArrayList<ListData>();
		mGrpAdapterManual = new GroupAdapter(this, R.layout.listview,
				mAryListManual);
		mListManual.setAdapter(mGrpAdapterManual);
		mListManual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				mSelmode = 4;
				ListData selItem = mAryListManual.get(position);
				mSelFile = MANUAL_PATH + selItem.getname();
				onPopupButtonClick(view);
			}
		});
	}

	public void loadNormal() {
		// Clears old rows before rescanning, so a reload after a delete does not duplicate
		// entries.
		if (mAryListNormal.size() > 0)
			mAryListNormal.clear();
		updateFileList(NORMAL_PATH);
	}

	public void loadEvent() {
		if (mAryListEvent.size() > 0)
			mAryListEvent.clear();
		updateFileList(EVENT_PATH);
	}

	public void loadParking() {
		if (mAryListParking.size() > 0)
			mAryListParking.clear();
		updateFileList(PARKING_PATH);
	}

	public void loadManual() {
		if (mAryListManual.size() > 0)
			mAryListManual.clear();
		updateFileList(MANUAL_PATH);
	}

	/**
	 * Opens clsFile.STRSAVEPATH2 plus sfile in clsVideo, passing the full path under "path" and
	 * stream_type 3. A file that is missing or unreadable shows the alert built below instead.
	 */
	public void PlayVideoList(String sfile) {
		AlertDialog.Builder errorDlg = new AlertDialog.Builder(this)
				.setTitle("알림")
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		File file = new File(clsFile.STRSAVEPATH2 + sfile);
		if (file.isFile() && file.canRead()) {
			Intent i = new Intent(this, clsVideo.class);
			i.putExtra("path", file.toString());
			i.putExtra("stream_type", 3);
			startActivity(i);
		} else {
			errorDlg.setMessage("폴더가 없거나 읽을 수 없습니다.").show();
		}
	}

	public void removeFile(String sfile) {
		// Deletes only an existing, readable regular file, so folder rows are never removed. The
		// toast appears only when clsFile.deleteFile returns true; otherwise nothing is shown.
		if (sfile != null) {
			File myFile = new File(clsFile.STRSAVEPATH2 + sfile);
			if (myFile.isFile() && myFile.canRead() && clsFile.deleteFile(myFile)) {
				Toast.makeText(this.getApplicationContext(), "삭제되었습니다.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 리스트 파일 갱신
	public boolean updateFileList(String sPath) {
		// Scans the folder and appends one ListData per subfolder or per file ending in .avi,
		// .jpg, .mp4, .ts or .m3u8 to the list matched by sPath. If the folder cannot be listed,
		// it returns false, leaving the list as the load method cleared it and its adapter not
		// notified. Otherwise it notifies the matching adapter and returns true.
		File fileList;
		// Declared outside the loop, so a folder row carries the size of the previous file in the
		// scan, or 0 if there was none. getView never displays a size for folders.
		long fileSize = 0;

		Environment.getExternalStorageState();
		String path = clsFile.STRSAVEPATH2 + sPath;
		if (path == null | path == "") {
			return false;
		}
		fileList = new File(path);

		// Dates are shown without the time of day, as year/month/day separated by slashes.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		// listFiles returns null when the path is not a readable directory, so a missing folder
		// ends the scan with false.
		if (fileList.listFiles() == null) {
			return false;
		}
		if (fileList.listFiles().length > 0) {
			File[] fileCopy = fileList.listFiles();
			for (File file : fileCopy) {
				String fileName = file.getName();
				String modifyTime = df.format(new Date(file.lastModified()));
				// Type codes are 0 folder, 1 .avi, 2 .apk, 3 .jpg, 4 .mp4, 6 .ts, 7 .m3u8 and 5
				// for anything else. The suffix test is case-sensitive, so CLIP.AVI gets 5 and is
				// skipped.
				int type = 5;
				if (file.isDirectory()) {
					type = 0;
				} else if (file.getName().endsWith(".avi")) {
					type = 1;
				} else if (file.getName().endsWith(".apk")) {
					type = 2;
				} else if (file.getName().endsWith(".jpg")) {
					type = 3;
				} else if (file.getName().endsWith(".mp4")) {
					type = 4;
				} else if (file.getName().endsWith(".ts")) {
					type = 6;
				} else if (file.getName().endsWith(".m3u8")) {
					type = 7;
				}
				if (type != 0) {
					fileSize = file.length();
				}
				// Types 2 and 5 are dropped here. GroupAdapter draws 6 and 7 with the generic
				// document icon.
				if (type == 0 || type == 1 || type == 3 || type == 4 || type == 6 || type == 7) {
					ListData data = new ListData(type, fileName, modifyTime, fileSize);

					// sPath is matched by value, so only the four path constants pick a list. Any
					// other string adds nothing and notifies no adapter, but the method still
					// returns true.
					if (sPath.equals(NORMAL_PATH)) {
						mAryListNormal.add(data);
					} else if (sPath.equals(EVENT_PATH)) {
						mAryListEvent.add(data);
					} else if (sPath.equals(PARKING_PATH)) {
						mAryListParking.add(data);
					} else if (sPath.equals(MANUAL_PATH)) {
						mAryListManual.add(data);
					}
				}
			}
		}

		if (sPath.equals(NORMAL_PATH)) {
			mGrpAdapterNormal.notifyDataSetChanged();
		} else if (sPath.equals(EVENT_PATH)) {
			mGrpAdapterEvent.notifyDataSetChanged();
		} else if (sPath.equals(PARKING_PATH)) {
			mGrpAdapterParking.notifyDataSetChanged();
		} else if (sPath.equals(MANUAL_PATH)) {
			mGrpAdapterManual.notifyDataSetChanged();
		}

		return true;
	}

	/**
	 * ArrayAdapter over the same ArrayList<ListData> the activity fills, so row positions match
	 * list indices. It inflates R.layout.listview itself rather than using the superclass text
	 * row.
	 */
	private class GroupAdapter extends ArrayAdapter<Object> {
		private ArrayList<ListData> item;
		private ListData temp;

		public GroupAdapter(Context context, int textViewResourceId,
				ArrayList _item) {
			super(context, textViewResourceId, _item);
			this.item = _item;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when one is given and inflates a new row only otherwise.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.listview, null);
			}
			temp = item.get(position);

			if (temp != null && view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
				TextView tv1 = (TextView) view.findViewById(R.id.dirText);
				TextView tv2 = (TextView) view.findViewById(R.id.textView3);
				TextView tv3 = (TextView) view.findViewById(R.id.textView2);

				// Picks the icon by the type code set in updateFileList. Codes 6 and 7 fall to the
				// default icon.
				switch (temp.gettype()) {
				case 0:
					iv.setImageResource(R.drawable.ic_folder);
					break;
				case 1:
					iv.setImageResource(R.drawable.ic_avi);
					break;
				case 2:
					iv.setImageResource(R.drawable.application_blue);
					break;
				case 3:
					iv.setImageResource(R.drawable.ic_jpg);
					break;
				case 4:
					iv.setImageResource(R.drawable.ic_mp4);
					break;
				default:
					iv.setImageResource(R.drawable.document);
					break;
				}

				tv1.setText(temp.getname());
				tv2.setText(temp.getdate());
				// Folders show a fixed label instead of a size, so the size stored for them is
				// never displayed.
				if (temp.gettype() == 0) {
					tv3.setText("(폴더)");
				} else {
					tv3.setText("(" + byteTranslater(temp.getsize()) + ")");

				}
			}
			return view;
		}
	}

	/**
	 * Formats a byte count as whole GB, MB with up to two decimals, whole KB, or "1KB". For
	 * example, 5,000,000 bytes / 1,048,576 = 4.768; times 100 and cast gives 476, so the result is
	 * "4.76MB". 3,000 bytes / 1024 = 2.93, truncated to "2KB".
	 */
	public static String byteTranslater(long byteSize) {
		String returnSize = "0";

		NumberFormat nf = NumberFormat.getIntegerInstance();
		DecimalFormat df = new DecimalFormat("#,##0.00");

		int intSize = 0;
		int kbyteSize = 1024;
		// The GB divisor is 1024*1024*1000 = 1,048,576,000, which fits in an int. For example,
		// 2,200,000,000 bytes gives 2.098, which the cast truncates to "2GB".
		if (byteSize >= 1024 * 1024 * 1000) {
			intSize = (int) (byteSize / (1024 * 1024 * 1000));
			returnSize = nf.format(intSize) + "GB";
		} else if (byteSize > 1024 * 1024) {
			// Multiplying by 100 before the int cast truncates to two decimals instead of
			// rounding.
			intSize = (int) ((double) byteSize / (1024 * 1024) * 100);
			double doubleSize = intSize / 100.0;
			returnSize = df.format(doubleSize);

			// Drops a ".00" ending. For example, 2,097,160 bytes gives "2.00", which becomes
			// "2MB", while "2.50" keeps both digits.
			if ((returnSize.lastIndexOf(".") != -1)
					&& "00"
							.equals(returnSize.substring(
									returnSize.length() - 2,
									returnSize.length()))) {
				returnSize = returnSize.substring(0,
						returnSize.lastIndexOf("."));
			}
			returnSize = returnSize + "MB";
		} else if (byteSize > kbyteSize) {
			intSize = (int) (byteSize / kbyteSize);
			returnSize = nf.format(intSize) + "KB";
		} else {
			// Covers 0 through 1024 bytes, so an empty file also shows "1KB".
			returnSize = "1KB";
		}
		return returnSize;
	}

	/**
	 * Anchors the downplay menu to the tapped row. The handler acts on the mSelFile and mSelmode
	 * values the row listener set just before this call.
	 */
	public void onPopupButtonClick(View button) {
		PopupMenu popup = new PopupMenu(this, button);
		// downplay.xml 을 실질적으로 inflate 하는 부분
		popup.getMenuInflater().inflate(R.menu.downplay, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_play: {
					PlayVideoList(mSelFile);
					break;
				}
				case R.id.menu_remove: {
					removeFile(mSelFile);
					// Rescans only the list the file came from. The rescan runs even when the
					// delete did not happen.
					if (mSelmode == 1) {
						loadNormal();
					} else if (mSelmode == 2) {
						loadEvent();
					} else if (mSelmode == 3) {
						loadParking();
					} else if (mSelmode == 4) {
						loadManual();
					}
					break;
				}
				default:
					break;
				}
				// Returns true for every item, including unknown ids, so every click counts as
				// handled.
				return true;
			}
		});
		popup.show();
	}

}
