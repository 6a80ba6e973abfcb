/*
 * Lists five launcher shortcuts (main screen, add expense, add income, bill list, analysis) and,
 * when one is tapped, asks the launcher by broadcast to install a home-screen shortcut for it,
 * then closes. Each row's map carries the label and icon shown in the list, a target class suffix
 * and, for the two bill-editor rows, a kind. The click handler turns these into the launch intent
 * packed inside the install broadcast.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShortcutList extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shortcut_list);

		// ListView
		ListView lvShortcutList = (ListView) findViewById(R.id.lv_shortcut_list);

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.icon);
		map.put("name", getResources().getString(R.string.app_name));
		// "shortcut" holds a dot-prefixed class name, appended to this package name for the
		// ComponentName.
		map.put("shortcut", ".Main");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.act_shortcut_list_expense);
		map.put("name", getResources().getString(R.string.shortcut_list_add_expense));
		map.put("shortcut", ".BillEditor");
		// Only the two .BillEditor rows carry a kind, and the click handler reads it solely for
		// that target.
		map.put("kind", "expense");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.act_shortcut_list_income);
		map.put("name", getResources().getString(R.string.shortcut_list_add_income));
		map.put("shortcut", ".BillEditor");
		map.put("kind", "income");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.act_shortcut_list_billlist);
		map.put("name", getResources().getString(R.string.shortcut_list_bill_list));
		map.put("shortcut", ".BillList");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.act_shortcut_list_analysis);
		map.put("name", getResources().getString(R.string.shortcut_list_analysis));
		map.put("shortcut", ".AnalyticsList");
		data.add(map);
		
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, data, R.layout.act_shortcut_list_item, new String[] { "icon", "name" }, new int[] { R.id.iv_icon, R.id.tv_name });

		lvShortcutList.setAdapter(listitemAdapter);

		lvShortcutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
				final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

				@SuppressWarnings("unchecked")
				HashMap<String, Object> shortcutItem = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				String shortcutName = shortcutItem.get("name").toString();
				String shortcut = shortcutItem.get("shortcut").toString();
				int icon = (Integer) shortcutItem.get("icon");

				Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
				// Setting duplicate to false asks the launcher not to add a second shortcut with
				// the same name.
				shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
				Intent intent = new Intent();

				// For example, with a package name of com.welrotia.jucaihu and the suffix
				// .BillEditor, the component class is com.welrotia.jucaihu.BillEditor.
				intent.setComponent(new ComponentName(getPackageName(), getPackageName() + shortcut));
				// Marks the launch intent as coming from a shortcut.
				intent.putExtra("shortcut", true);
				if (shortcut.equals(".BillEditor")) {
					// Rows without a kind would make toString throw on null, which is why the
					// lookup is limited to the editor target.
					intent.putExtra("kind", shortcutItem.get("kind").toString());
				}
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				// The icon is sent as a resource reference within this app rather than as a
				// bitmap.
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ShortcutList.this, icon));
				sendBroadcast(shortcutIntent);

				finish();
			}
		});
	}
}
