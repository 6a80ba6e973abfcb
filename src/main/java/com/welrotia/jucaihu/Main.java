/*
 * Home screen of a bill-tracking app. onCreate may start an update check and upgrades the database
 * if one exists. It then wires the new-bill button, three expense panels and a function grid to
 * other activities; each panel opens BillList with a date "condition" extra. On each onResume the
 * activity closes if LoginHelper's exit flag is set, builds and fills a missing database in the
 * background InitHelper task, or otherwise refreshes the four expense summaries and runs the login
 * check. Leaving by the back key takes two presses within two seconds, tracked in exitTime.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.DatabaseHelper;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.helper.LoginHelper;
import com.welrotia.jucaihu.helper.SumHelper;
import com.welrotia.jucaihu.helper.UpdateHelper;
import com.welrotia.jucaihu.helper.UpgradeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Main activity
 * 
 */
public class Main extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check update
		SharedPreferences setting = this.getSharedPreferences("setting", MODE_PRIVATE);
		// Auto-update defaults to on when the preference has never been written.
		if (setting.getBoolean("enable_auto_update", true)) {
			UpdateHelper update = new UpdateHelper();
			update.checkUpdate(this);
		}

		setContentView(R.layout.act_main);

		// Upgrade the database if it already exists
		UpgradeHelper upgradeHelper = new UpgradeHelper(this);

		// A missing database is created in onResume instead, so only an existing one is upgraded
		// here.
		if (upgradeHelper.checkDataBase()) {

			upgradeHelper.Upgrade();
		}

		// Add a new bill
		LinearLayout llNewBill = (LinearLayout) findViewById(R.id.btn_new_bill);
		llNewBill.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Main.this, BillEditor.class);
				startActivity(intent);
			}
		});

		// Today's expense
		LinearLayout llTodayExpense = (LinearLayout) findViewById(R.id.ll_today_expense);
		llTodayExpense.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// BillList gets a query fragment with a leading space; it matches only bills whose
				// stored date string equals DateHelper.getDate() exactly.
				String condition = " date='" + DateHelper.getDate() + "'";

				Intent intent = new Intent(Main.this, BillList.class);
				intent.putExtra("condition", condition);
				startActivity(intent);
			}
		});

		// Yesterday's expense
		LinearLayout llYesterdayExpense = (LinearLayout) findViewById(R.id.ll_yesterday_expense);
		llYesterdayExpense.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String condition = " date='"
						+ DateHelper.getNewDay(DateHelper.getDate(), -1) + "'";

				Intent intent = new Intent(Main.this, BillList.class);
				intent.putExtra("condition", condition);
				startActivity(intent);
			}
		});

		// This week's expense
		LinearLayout llWeekExpense = (LinearLayout) findViewById(R.id.ll_week_expense);
		llWeekExpense.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String startDate = "";
				String endDate = "";

				Calendar c = Calendar.getInstance();
				c.setTime(new Date(System.currentTimeMillis()));
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

				// The range runs Monday to Sunday, and Sunday counts as the last day of the week,
				// not the first of a new one. On a Sunday the Monday offset moves back by one and
				// the end offset is 0; on any other day the offsets are 0 and 1.
				if (dayOfWeek == Calendar.SUNDAY) {
					startDate = DateHelper.getDateOfLastWeekday(-1,
							Calendar.MONDAY);
					endDate = DateHelper.getDateOfLastWeekday(0,
							Calendar.SUNDAY);
				} else {
					startDate = DateHelper.getDateOfLastWeekday(0,
							Calendar.MONDAY);
					endDate = DateHelper.getDateOfLastWeekday(1,
							Calendar.SUNDAY);
				}

				// Both bounds are inclusive, so bills on the start Monday and the end Sunday are
				// counted.
				String condition = " date>='" + startDate + "' and date<='"
						+ endDate + "'";

				Intent intent = new Intent(Main.this, BillList.class);
				intent.putExtra("condition", condition);
				startActivity(intent);
			}
		});

		// Grid button menu
		GridView gvFuncList = (GridView) findViewById(R.id.gv_func_list);
		String[] itemTexts = getResources().getStringArray(
				R.array.main_func_list_item);
		int[] itemIcons = { R.drawable.act_main_bill_list,
				R.drawable.act_main_account_list,
				R.drawable.act_main_analysis_list, R.drawable.act_main_sync,
				R.drawable.act_main_category_list,
				R.drawable.act_main_member_list,
				R.drawable.act_main_borrower_list,
				R.drawable.act_main_more_setting };

		// This array stays index-aligned with itemIcons and itemTexts. The loop below runs over
		// itemTexts.length, so the string-array resource must not have more entries than these
		// arrays.
		@SuppressWarnings("rawtypes")
		Class[] itemActivities = { BillList.class, AccountList.class,
				AnalyticsList.class, Sync.class, CategoryList.class,
				MemberList.class, BorrowerList.class, SettingList.class };

		boolean enableBillMember = setting.getBoolean("enable_bill_member",
				true);
		// With bill members off, slot 5 (members) becomes backup in all three arrays, so text,
		// icon and target stay aligned.
		if (!enableBillMember) {
			itemTexts[5] = getResources().getString(
					R.string.backup_list_backup_name);
			itemIcons[5] = R.drawable.act_main_backup_list;
			itemActivities[5] = BackupList.class;
		}

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < itemTexts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", itemIcons[i]);
			map.put("ItemText", itemTexts[i]);
			// "Activity" is not bound to any view; it rides along in the map so the click handler
			// can read it back.
			map.put("Activity", itemActivities[i]);

			data.add(map);
		}

		SimpleAdapter listitemAdapter = new SimpleAdapter(this, data,
				R.layout.act_main_grid_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.item_image,
						R.id.item_text });

		gvFuncList.setAdapter(listitemAdapter);

		gvFuncList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// getItem returns the HashMap built above for that position, so its "Activity"
				// entry is the class to open. The unchecked cast depends on the adapter holding
				// those maps.
				Class<?> activity = (Class<?>) ((HashMap<String, Object>) parent
						.getAdapter().getItem(position)).get("Activity");
				Intent intent = new Intent(Main.this, activity);
				startActivity(intent);
			}
		});
	}

	/**
	 * Show the summary of expenses
	 */
	public void onResume() {
		super.onResume();

		// The flag is cleared after finishing, so a later launch of this activity is not closed at
		// once.
		if (LoginHelper.getInstance(this).getExitApplication()) {
			finish();
			LoginHelper.getInstance(this).setExitApplication(false);
		} else {
			// Upgrade db
			UpgradeHelper upgradeHelper = new UpgradeHelper(this);
			// On a fresh database the summaries and login check are skipped on this pass, because
			// the data is still being filled in by the background task.
			if (!upgradeHelper.checkDataBase()) {

				UpgradeHelper upgrade = new UpgradeHelper(this);
				upgrade.createDatabase(false);
				// Init db
				InitHelper initHelper = new InitHelper(this);
				initHelper.execute(new String[0]);
			} else {
				// Month
				TextView tvMonthExpense = (TextView) findViewById(R.id.tv_month_expense);
				tvMonthExpense.setText(SumHelper.getSummary(this,
						SumHelper.MONTH));

				// Today
				TextView tvTodayExpense = (TextView) findViewById(R.id.tv_today_expense);
				tvTodayExpense.setText(SumHelper.getSummary(this,
						SumHelper.TODAY));

				// Yesterday
				TextView tvYesterdayExpense = (TextView) findViewById(R.id.tv_yesterday_expense);
				tvYesterdayExpense.setText(SumHelper.getSummary(this,
						SumHelper.YESTERDAY));

				// Week
				TextView tvWeekExpense = (TextView) findViewById(R.id.tv_week_expense);
				tvWeekExpense.setText(SumHelper.getSummary(this,
						SumHelper.WEEK));

				// Login
				LoginHelper.getInstance(this).checkLogin();
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		String[] menuItems = getResources()
				.getStringArray(R.array.main_menu_item);

		for (int i = 0; i < menuItems.length; i++) {
			// Each item's id equals its index in main_menu_item; onOptionsItemSelected treats 0 as
			// "send mail" and 1 as "exit".
			menu.add(0, i, i, menuItems[i]);
		}

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case 0:
			// ACTION_SEND with the message/rfc822 type offers mail apps, with the recipient and a
			// subject prefix filled in.
			Intent it = new Intent(Intent.ACTION_SEND);
			String[] tos = { "support@app.example" };
			it.putExtra(Intent.EXTRA_EMAIL, tos);
			it.putExtra(Intent.EXTRA_SUBJECT, "Android:");
			it.setType("message/rfc822");
			startActivity(it);
			ret = true;
			break;
		case 1:
			finish();
			// System.exit ends the whole process, not only this activity, so no other activity in
			// the back stack remains.
			System.exit(0);
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * Time of the last back press that showed the toast. Starting at 0, the first press always
	 * sees a gap far above 2000 ms.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a toast at time t, then a press at t+1500 exits, while a press at t+2500
			// shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}

			// The back key is always consumed here, so the default handling never finishes the
			// activity on its own.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	void createShortcut() {
	}

	/**
	 * Runs DatabaseHelper.init off the UI thread, with a progress MessageBox shown in onPreExecute
	 * and dismissed in onPostExecute.
	 */
	public class InitHelper extends AsyncTask<String, Integer, String> {

		Context context;
		MessageBox dialog;

		public InitHelper(Context context) {
			this.context = context;
			dialog = new MessageBox(context);
		}

		protected String doInBackground(String... params) {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			dbHelper.init();

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(String result) {
			try {
				// Any IllegalArgumentException from dismiss is ignored, so a dialog that can no
				// longer be dismissed does not crash the completion step.
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}

		protected void onPreExecute() {
			dialog.showProgress(getResources().getString(
					R.string.main_dialog_init_title), getResources().getString(
					R.string.main_dialog_init_content));
		}

		protected void onProgressUpdate(Integer... values) {
		}
	}
}
