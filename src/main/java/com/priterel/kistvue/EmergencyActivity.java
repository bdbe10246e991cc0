/*
 * Lets the user keep four emergency phone numbers, each in its own text field that can be typed
 * into or filled from the contacts picker. onCreate sets the font on the views, binds the fields
 * and buttons, and fills the fields from storage through doERLoad. Each add button records its
 * slot in the static m_sel_flag and opens the picker, and onActivityResult reads that flag to
 * decide which field receives the chosen number. Saving from the menu copies all four fields into
 * the static EMERGENCY_PHONE_NUMBER_ values, stores them under the keys er_phone_num1 to
 * er_phone_num4, and returns to SettingActivity.
 */
package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EmergencyActivity extends Activity {
	public static String PREFS_DFLT = "PREFS_default";
	/**
	 * Static holders for the four numbers, refreshed by doERLoad, doERSave and a contact pick;
	 * because they are static they outlive this activity instance.
	 */
	public static String EMERGENCY_PHONE_NUMBER_1 = null;
	public static String EMERGENCY_PHONE_NUMBER_2 = null;
	public static String EMERGENCY_PHONE_NUMBER_3 = null;
	public static String EMERGENCY_PHONE_NUMBER_4 = null;
	/**
	 * Values 1 to 4 select a field in onActivityResult; 0, its starting value, matches none of the
	 * branches, so a result arriving while it is 0 changes nothing.
	 */
	public static int m_sel_flag = 0;
	/*각각의 긴급버튼을 클릭했을 때 번호를 추가 하기위해 총 네 개의 버튼을 누른다
	누른 버튼이 몇 번째 버튼인지 알려주는 flag이다*/

	private static Typeface mTypeface = null;

	Cursor phoneCursor = null;

	EditText edit_me_num1;
	EditText edit_me_num2;
	EditText edit_me_num3;
	EditText edit_me_num4;

	Button btn_add_num1, btn_add_num2, btn_add_num3, btn_add_num4;
	@SuppressLint("NewApi") //경고제거.해줘도 되고 안해줘도 되고
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency);
		
		// The typeface is static, so it is chosen once and reused by later instances;
		// setGlobalFont must run after setContentView so the tree it walks already holds the
		// layout.
		if (mTypeface == null)
			mTypeface = Typeface.SERIF;
		setGlobalFont(getWindow().getDecorView());

		getActionBar().setTitle(R.string.title_activity_emergency);
		getActionBar().setIcon(R.drawable.ic_mr_num);

		btn_add_num1 = (Button) findViewById(R.id.add_num1);
		btn_add_num2 = (Button) findViewById(R.id.add_num2);
		btn_add_num3 = (Button) findViewById(R.id.add_num3);
		btn_add_num4 = (Button) findViewById(R.id.add_num4);

		edit_me_num1 = (EditText) findViewById(R.id.mr_phone1);
		edit_me_num2 = (EditText) findViewById(R.id.mr_phone2);
		edit_me_num3 = (EditText) findViewById(R.id.mr_phone3);
		edit_me_num4 = (EditText) findViewById(R.id.mr_phone4);

		// Runs only after the four EditText lookups because it writes straight into those fields.
		doERLoad();	//저장된 긴급 전화번호를 불러와 넣어준다

		/*버튼을 누를 수 있게 하기 위해 리스너를 달아준다*/
		btn_add_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The slot must be set before the picker opens, since the result comes back later
            	// through onActivityResult with only this flag to tell the four buttons apart.
            	m_sel_flag = 1;
                add_phone_num();
            }
        });
		btn_add_num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_sel_flag = 2;
                add_phone_num();
            }
        });
		btn_add_num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_sel_flag = 3;
                add_phone_num();
            }
        });
		btn_add_num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_sel_flag = 4;
                add_phone_num();
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.emergency, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iID = item.getItemId();
		switch (iID) {
			case R.id.menu_home: {
				finish();

				break;
			}
			case R.id.menu_save: {
				doERSave();

				break;
			}
			default:
				break;
		}

		// Returns true for every item, the unmatched ones included.
		return true;
	}

	/**
	 * Whatever is in the fields, empty text included, overwrites the stored values; it then opens
	 * SettingActivity and finishes, so saving also leaves this screen.
	 */
	public void doERSave() {
		EMERGENCY_PHONE_NUMBER_1 = edit_me_num1.getText().toString();
		EMERGENCY_PHONE_NUMBER_2 = edit_me_num2.getText().toString();
		EMERGENCY_PHONE_NUMBER_3 = edit_me_num3.getText().toString();
		EMERGENCY_PHONE_NUMBER_4 = edit_me_num4.getText().toString();
		
		clsStorage.save(MainActivity.context_main, "er_phone_num1", EMERGENCY_PHONE_NUMBER_1);
		clsStorage.save(MainActivity.context_main, "er_phone_num2", EMERGENCY_PHONE_NUMBER_2);
		clsStorage.save(MainActivity.context_main, "er_phone_num3", EMERGENCY_PHONE_NUMBER_3);
		clsStorage.save(MainActivity.context_main, "er_phone_num4", EMERGENCY_PHONE_NUMBER_4);

		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);

		Toast.makeText(getApplicationContext(), "저장이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	public void doERLoad() {
		// Loads by the same four keys that doERSave writes, passing MainActivity.context_main
		// rather than this activity as the context.
		EMERGENCY_PHONE_NUMBER_1 = clsStorage.load(MainActivity.context_main, "er_phone_num1");
		EMERGENCY_PHONE_NUMBER_2 = clsStorage.load(MainActivity.context_main, "er_phone_num2");
		EMERGENCY_PHONE_NUMBER_3 = clsStorage.load(MainActivity.context_main, "er_phone_num3");
		EMERGENCY_PHONE_NUMBER_4 = clsStorage.load(MainActivity.context_main, "er_phone_num4");
		
		edit_me_num1.setText(EMERGENCY_PHONE_NUMBER_1);
		edit_me_num2.setText(EMERGENCY_PHONE_NUMBER_2);
		edit_me_num3.setText(EMERGENCY_PHONE_NUMBER_3);
		edit_me_num4.setText(EMERGENCY_PHONE_NUMBER_4);
	}

	// 핸드폰 db 의 주소록 목록을 가져온다
	public void add_phone_num() {
		// ACTION_PICK on the phone content URI lets the user choose one phone entry; request code
		// 0 is not checked in onActivityResult, which relies on m_sel_flag instead.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		this.startActivityForResult(intent, 0);
	}

	@Override
	//add_phone_num에서 intent로 가져온 값 설정해준다
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a code other than RESULT_OK, so every field stays as it was.
		if (resultCode == Activity.RESULT_OK) {

			Cursor cursor = getContentResolver().query(
					data.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			// Column 1 is NUMBER because the projection lists DISPLAY_NAME first; for example,
			// after button 3 sets m_sel_flag to 3, the picked row's number goes into
			// EMERGENCY_PHONE_NUMBER_3 and edit_me_num3, and the name in column 0 is not used.
			cursor.moveToFirst();

			if (m_sel_flag == 1) {
				EMERGENCY_PHONE_NUMBER_1 = cursor.getString(1);
				edit_me_num1.setText(EMERGENCY_PHONE_NUMBER_1);
			}
			else if (m_sel_flag == 2) {
				EMERGENCY_PHONE_NUMBER_2 = cursor.getString(1);
				edit_me_num2.setText(EMERGENCY_PHONE_NUMBER_2);
			}
			else if (m_sel_flag == 3) {
				EMERGENCY_PHONE_NUMBER_3 = cursor.getString(1);
				edit_me_num3.setText(EMERGENCY_PHONE_NUMBER_3);
			}
			else if (m_sel_flag == 4) {
				EMERGENCY_PHONE_NUMBER_4 = cursor.getString(1);
				edit_me_num4.setText(EMERGENCY_PHONE_NUMBER_4);
			}
			cursor.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SettingActivity and finishes this screen without storing unsaved edits; the
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
	
	private void setGlobalFont(View view)
	{		
		// Walks the tree depth first: every TextView child, Buttons and EditTexts included as
		// subclasses, gets mTypeface, and every child of any type is descended into, so nested
		// layouts are covered; the starting view itself is only searched, never styled.
		if (view != null)
		{
			if (view instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup)view;
				int vgCnt = vg.getChildCount();
				for (int i = 0; i < vgCnt; i++)
				{
					View v = vg.getChildAt(i);
					if( v instanceof TextView)
	                 ((TextView)v).setTypeface( mTypeface );
	                 setGlobalFont( v );
	             }
	         }
		}
		
	}
}
