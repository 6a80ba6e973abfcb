/*
 * Shows every borrower with a formatted balance, plus one extra summary row built by
 * Borrower.getTotal at the bottom of the list. Tapping any row opens a detail dialog.
 * Long-pressing a real borrower row offers a context menu to list that borrower's bills, edit the
 * borrower, or delete them. bindData rebuilds the list on each onResume and after a confirmed
 * delete. Handlers map a row position back to Borrower.getAll by index, so the adapter order must
 * stay as getAll's borrowers followed by the total row.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Borrower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BorrowerList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_borrower_list);	
		
		// The tip toast appears only on the first two visits: the counter defaults to 0, is shown
		// while below 2, then is incremented and committed, so it goes 0→1→2 and stays silent from
		// the third visit on.
		final String settingId = "borrower_list_tip_count";
		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		if (setting.getInt(settingId, 0) < 2) {
			ToastHelper.show(this, getResources().getString(R.string.cmn_list_tips));
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt(settingId, setting.getInt(settingId, 0) + 1);
			edit.commit();
		}
		
		ListView myListView = (ListView)findViewById(R.id.lv_borrower_list);
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Borrower borrower;
				// The adapter holds one row more than getAll, namely the total appended in
				// bindData. With three borrowers, position 3 is the total row and positions 0–2
				// index getAll directly.
				if (position == Borrower.getAll(BorrowerList.this).size()) {
					borrower = Borrower.getTotal(BorrowerList.this);		
				} else {
					borrower = Borrower.getAll(BorrowerList.this).get(position);
				}
				
				// The view is inflated without a parent because it becomes the body of the detail
				// dialog, not part of this layout.
				View dialogView = LayoutInflater.from(BorrowerList.this).inflate(R.layout.act_borrower_list_borrower_view, null);
				TextView tvName = (TextView)dialogView.findViewById(R.id.tv_name);
				TextView tvBorrow = (TextView)dialogView.findViewById(R.id.tv_borrow);
				TextView tvRepay = (TextView)dialogView.findViewById(R.id.tv_repay);
				TextView tvLend = (TextView)dialogView.findViewById(R.id.tv_lend);
				TextView tvRefund = (TextView)dialogView.findViewById(R.id.tv_refund);
				TextView tvBalance = (TextView)dialogView.findViewById(R.id.tv_balance);
				
				tvName.setText(borrower.getName());
				tvBorrow.setText(NumberHelper.formatDecimal(borrower.getBorrow()));
				tvRepay.setText(NumberHelper.formatDecimal(borrower.getRepay()));
				tvLend.setText(NumberHelper.formatDecimal(borrower.getLend()));
				tvRefund.setText(NumberHelper.formatDecimal(borrower.getRefund()));
				tvBalance.setText(NumberHelper.formatDecimal(borrower.getBalance()));
				
				MessageBox msgbox = new MessageBox(BorrowerList.this);
				msgbox.showAlert(getResources().getString(R.string.cmn_dialog_title_detail), dialogView);
			}		
		});
		// Registering the list makes a long-press call onCreateContextMenu with the pressed row's
		// position in AdapterContextMenuInfo.
		this.registerForContextMenu(myListView);
		
		Button btnAdd = (Button)findViewById(R.id.btn_new);
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BorrowerList.this, 
						BorrowerEditor.class);
				BorrowerList.this.startActivity(intent);
			}
			
		});
	}

	/**
	 * The list is rebuilt here rather than in onCreate, so borrowers added or edited in
	 * BorrowerEditor show up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.bindData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		final AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		// The total row gets no header and no items, so only real borrower rows can reach
		// onContextItemSelected.
		if (info.position != Borrower.getAll(this).size()) {
			final Borrower borrower = Borrower.getAll(this).get(info.position);
			menu.setHeaderTitle(borrower.getName());
			String[] menuItems = getResources().getStringArray(R.array.cmn_list_menu_item);
			for (int i = 0; i < menuItems.length; i++) {
				// Each item id equals its index in cmn_list_menu_item. onContextItemSelected
				// switches on these ids (0 bills, 1 edit, 2 delete), so the array order has to
				// match.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position always indexes a real borrower here, because the total row was given no
		// menu items.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		final Borrower borrower = Borrower.getAll(this).get(info.position);
		
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(this, BillList.class);
			Bundle bundle = new Bundle();
			// BillList receives a filter string such as borrower_id='<id>' under the "condition"
			// key.
			bundle.putString("condition", "borrower_id='" + borrower.getId() + "'");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(this, BorrowerEditor.class);
			bundle = new Bundle();
			bundle.putString("borrowerId", borrower.getId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		case 2:
			// A borrower that still has bills is not deleted; only a borrower without bills gets
			// the confirmation dialog whose OK handler removes it.
			if (borrower.hasBills(this)) {
				ToastHelper.show(BorrowerList.this, 
						getResources().getString(R.string.cmn_list_delete_item_has_bills));
			} else {
				MessageBox message = new MessageBox(this);
				message.setOKClick(new  OnClickListener() {
					@Override
					public void onClick(View v) {
						borrower.remove();
						
						ToastHelper.show(BorrowerList.this, 
								getResources().getString(R.string.cmn_list_delete_successful));
						// Showing the dialog does not trigger onResume, so the list is rebuilt
						// here to drop the removed row.
						bindData();
					}
				});
				message.showConfirm(getResources().getString(R.string.cmn_list_delete_confirm_title), 
						getResources().getString(R.string.cmn_list_delete_confirm_content));
			}
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	void bindData() {
		ListView myListView = (ListView)findViewById(R.id.lv_borrower_list);
		TextView tvNoItem = (TextView)findViewById(R.id.tv_no_item);

		// With no borrowers, neither the list nor the total row is shown; the empty-state text
		// replaces them.
		if (Borrower.getAll(this).size() != 0) {
			myListView.setVisibility(View.VISIBLE);
			tvNoItem.setVisibility(View.GONE);
			
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			// A copy is made so that appending the total row leaves the list returned by getAll
			// unchanged.
			List<Borrower> borrowerList = new ArrayList<Borrower>(Borrower.getAll(BorrowerList.this));
			borrowerList.add(Borrower.getTotal(BorrowerList.this));

			for (Borrower borrower : borrowerList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", borrower.getName());
				map.put("amount", NumberHelper.formatDecimal(borrower.getBalance()));
				listItem.add(map);
			}

			// The keys "name" and "amount" fill tv_name and tv_amount in that order.
			SimpleAdapter listitemAdapter = new SimpleAdapter(this, listItem,// 数据源
			    R.layout.act_borrower_list_item,
			    new String[] {"name", "amount"},//对应map的Key
			    new int[] {R.id.tv_name, R.id.tv_amount});
			
			myListView.setAdapter(listitemAdapter);
		} else {
			myListView.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);
		}
	}
}
