/*
 * Lists members from Member.getAll with their balances, plus a trailing total row from
 * Member.getTotal. bindData rebuilds the list on every onResume, so changes made in MemberEditor
 * show on return. A tap shows expense, income and balance in a dialog. A long press on a member
 * row offers view bills, edit and delete; the total row gets no menu. Row positions map straight
 * to getAll indices, and the total sits at position size().
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_list);

		// Show tips
		String settingId = "member_list_tip_count";
		SharedPreferences setting = this.getSharedPreferences("setting", MODE_PRIVATE);

		// The tip shows only on the first two visits, counted in the "setting" preferences.
		if (setting.getInt(settingId, 0) < 2) {
			ToastHelper.show(this,
					getResources().getString(R.string.cmn_list_tips));

			SharedPreferences.Editor edit = setting.edit();
			edit.putInt(settingId, setting.getInt(settingId, 0) + 1);
			edit.commit();
		}

		ListView myListView = (ListView) findViewById(R.id.lv_member_list);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Member member;

				// A position equal to the member count is the appended total row. Example: with 3
				// members, positions 0 to 2 are members and 3 is the total.
				if (position == Member.getAll(MemberList.this).size()) {
					member = Member.getTotal(MemberList.this);
				} else {
					member = Member.getAll(MemberList.this).get(position);
				}

				LayoutInflater factory = LayoutInflater.from(MemberList.this);
				final View dialogView = factory.inflate(
						R.layout.act_member_list_member_view, null);

				TextView tvName = (TextView) dialogView
						.findViewById(R.id.tv_name);
				TextView tvExpense = (TextView) dialogView
						.findViewById(R.id.tv_expense);
				TextView tvIncome = (TextView) dialogView
						.findViewById(R.id.tv_income);
				TextView tvBalance = (TextView) dialogView
						.findViewById(R.id.tv_balance);

				tvName.setText(member.getName());
				tvExpense.setText(NumberHelper.formatDecimal(member.getExpense()));
				tvIncome.setText(NumberHelper.formatDecimal(member.getIncome()));
				tvBalance.setText(NumberHelper.formatDecimal(member.getBalance()));

				MessageBox msgbox = new MessageBox(MemberList.this);
				msgbox.showAlert(
						getResources().getString(R.string.cmn_dialog_title_detail),
						dialogView);
			}
		});

		registerForContextMenu(myListView);

		// Add item button
		Button btnAdd = (Button) findViewById(R.id.btn_new);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent(MemberList.this, MemberEditor.class);
				startActivity(intent);
			}
		});
	}

	protected void onResume() {
		super.onResume();

		bindData();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The total row gets no header or items, so context actions apply only to real members.
		if (info.position != Member.getAll(this).size()) {
			Member member = Member.getAll(this).get(info.position);

			menu.setHeaderTitle(member.getName());

			String[] menuItems = getResources().getStringArray(
					R.array.cmn_list_menu_item);

			for (int i = 0; i < menuItems.length; i++) {
				menu.add(0, i, i, menuItems[i]);
			}
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Only member rows receive menu items, so info.position here indexes within getAll.
		final Member member = Member.getAll(this).get(info.position);

		switch (item.getItemId()) {
		// View
		case 0: {

			Intent intent = new Intent(this, BillList.class);
			Bundle bundle = new Bundle();
			// BillList gets a condition that limits bills to this member's id.
			bundle.putString("condition", "member_id='" + member.getId() + "'");
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		}
		// Edit
		case 1: {
			// Edit member
			Intent intent = new Intent(this, MemberEditor.class);
			Bundle bundle = new Bundle();
			bundle.putString("memberId", member.getId());
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		}
		case 2: {
			// A member with bills can't be deleted; this is checked before any confirmation is
			// shown.
			if (member.hasBills(this)) {
				ToastHelper.show(
						this,
						getResources().getString(
								R.string.cmn_list_delete_item_has_bills));
			} else {
				// Delete member
				MessageBox message = new MessageBox(this);
				message.setOKClick(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						// The removal runs only once the user confirms, and bindData then redraws
						// the list without the member.
						member.remove();
						bindData();

						ToastHelper.show(
								MemberList.this,
								getResources().getString(
										R.string.cmn_list_delete_successful));
					}
				});
				message.showConfirm(
						getResources().getString(
								R.string.cmn_list_delete_confirm_title),
						getResources().getString(
								R.string.cmn_list_delete_confirm_content));

			}

			break;
		}
		default:

			break;
		}

		// The superclass result is returned for every case, including the ones handled above.
		return super.onContextItemSelected(item);
	}

	/**
	 * Refresh the member list
	 */
	void bindData() {
		ListView myListView = (ListView) findViewById(R.id.lv_member_list);

		TextView tvNoItem = (TextView) findViewById(R.id.tv_no_item);

		// An empty member list hides the ListView and returns early, so no total row is shown
		// either.
		if (Member.getAll(this).size() != 0) {
			myListView.setVisibility(View.VISIBLE);
			tvNoItem.setVisibility(View.GONE);
		} else {
			myListView.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);

			return;
		}

		Member.clear();

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// getAll's result is copied, so appending the total row does not change the list Member
		// returns.
		List<Member> memberList = new ArrayList<Member>(
				Member.getAll(this));

		// Add total member
		memberList.add(Member.getTotal(this));

		for (Member member : memberList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", member.getName());
			// The list shows only the balance; expense and income appear in the tap dialog.
			map.put("amount", NumberHelper.formatDecimal(member.getBalance()));

			data.add(map);
		}

		SimpleAdapter listitemAdapter = new SimpleAdapter(this, data,
				R.layout.act_member_list_item, new String[] { "name", "amount" },
				new int[] { R.id.tv_name, R.id.tv_amount });

		myListView.setAdapter(listitemAdapter);
	}
}
