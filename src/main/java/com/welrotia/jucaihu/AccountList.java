/*
 * Lists every account with its balance plus a final total row, and lets the user view details,
 * open the account's bills, edit it or delete it. bindData rebuilds the list from Account.getAll
 * with Account.getTotal appended, and it runs on each onResume, so changes made in AccountEditor
 * show on return. The click and context-menu handlers treat a position equal to the account count
 * as the total row, which depends on the order bindData builds. A hint toast appears on the first
 * two launches, counted in the "setting" preferences.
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
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountList extends Activity {
	
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_list);
        ListView lvAccountList = (ListView)findViewById(R.id.lv_account_list);
        
    	// The counter grows by one on each launch that shows the tip. Counts 0 and 1 show it, so
    	// the tip appears twice and then no more.
    	String settingId = "account_list_tip_count";
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        if (setting.getInt(settingId, 0) < 2) {
        	ToastHelper.show(this, getResources().getString(R.string.cmn_list_tips));
        	SharedPreferences.Editor edit = setting.edit();
    		edit.putInt(settingId, setting.getInt(settingId, 0) + 1);
    		// commit writes the new count synchronously before onCreate goes on.
    		edit.commit();
        }
        
        // Long-pressing a row then calls onCreateContextMenu with that row's position.
        registerForContextMenu(lvAccountList);
    	lvAccountList.setOnItemClickListener(new ListView.OnItemClickListener() {
    		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Account account;
				// The total row sits right after the last account, so its position equals the
				// account count. For example, with 3 accounts, positions 0 to 2 are accounts and 3
				// is the total.
				if (position == Account.getAll(AccountList.this).size()) {
					// total
					account = Account.getTotal(AccountList.this);
				} else {
					account = Account.getAll(AccountList.this).get(position);
				}
				
				LayoutInflater factory = LayoutInflater.from(AccountList.this);
				// The detail layout is inflated with no parent and handed to MessageBox as the
				// dialog content.
				View textEntryView = factory.inflate(R.layout.act_account_list_account_view, null);
				TextView tvName = (TextView)textEntryView.findViewById(R.id.tv_name);
				TextView tvKind = (TextView)textEntryView.findViewById(R.id.tv_kind);
				TextView tvAmount = (TextView)textEntryView.findViewById(R.id.tv_amount);
				TextView tvIncome = (TextView)textEntryView.findViewById(R.id.tv_income);
				TextView tvExpense = (TextView)textEntryView.findViewById(R.id.tv_expense);
				TextView tvTransferIn = (TextView)textEntryView.findViewById(R.id.tv_transfer_in);
				TextView tvTransferOut = (TextView)textEntryView.findViewById(R.id.tv_transfer_out);
				TextView tvBorrow = (TextView)textEntryView.findViewById(R.id.tv_borrow);
				TextView tvLend = (TextView)textEntryView.findViewById(R.id.tv_lend);
				TextView tvRefund = (TextView)textEntryView.findViewById(R.id.tv_repay_in);
				TextView tvRepay = (TextView)textEntryView.findViewById(R.id.tv_repay_out);
				TextView tvBalance = (TextView)textEntryView.findViewById(R.id.tv_balance);

				tvName.setText(account.getName());
				// The total row has no kind of its own, so its kind label shows the localized
				// total text instead.
				if (position == Account.getAll(AccountList.this).size()) {
					// total
					String totalString = AccountList.this.getResources().getString(R.string.cmn_model_total);
					tvKind.setText(totalString);
				} else {
					tvKind.setText(Account.getKindTextByValue(AccountList.this, account.getKind()));
				}
				// Each figure goes through NumberHelper.formatDecimal, the same formatting the
				// list uses for balances.
				tvAmount.setText(NumberHelper.formatDecimal(account.getAmount()));
				tvIncome.setText(NumberHelper.formatDecimal(account.getIncome()));
				tvExpense.setText(NumberHelper.formatDecimal(account.getExpense()));
				tvTransferIn.setText(NumberHelper.formatDecimal(account.getTransferIn()));
				tvTransferOut.setText(NumberHelper.formatDecimal(account.getTransferOut()));
				tvBorrow.setText(NumberHelper.formatDecimal(account.getBorrow()));
				tvLend.setText(NumberHelper.formatDecimal(account.getLend()));
				tvRefund.setText(NumberHelper.formatDecimal(account.getRefund()));
				tvRepay.setText(NumberHelper.formatDecimal(account.getRepay()));
				tvBalance.setText(NumberHelper.formatDecimal(account.getBalance()));
					
				MessageBox msgbox = new MessageBox(AccountList.this);
				msgbox.showAlert(getResources().getString(R.string.cmn_dialog_title_detail), textEntryView);
					
			}
		});
        
        Button btnAdd = (Button)findViewById(R.id.btn_new);
        btnAdd.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {
            	// No accountId extra is passed, so AccountEditor opens in create mode.
            	Intent intent = new Intent(AccountList.this, AccountEditor.class);
            	startActivity(intent);

            }
        });
    
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // Rebinding on every resume refreshes balances after accounts or bills change on other
        // screens.
        bindData();
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The total row gets no items, so only real accounts lead to onContextItemSelected.
		if (info.position != Account.getAll(this).size()) {
			Account account = Account.getAll(this).get(info.position);
			menu.setHeaderTitle(account.getName());
			String[] menuItems = getResources().getStringArray(R.array.cmn_list_menu_item);
			for (int i = 0; i<menuItems.length; i++) {
				// Each item's id is its index in cmn_list_menu_item. onContextItemSelected matches
				// 0 to bills, 1 to edit and 2 to delete.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();
		// menuInfo.position indexes Account.getAll directly, which works because only account rows
		// get menu items.
		final Account account = Account.getAll(AccountList.this).get(menuInfo.position);
		switch (item.getItemId()) {
		case 0:
			Intent intent0 = new Intent(AccountList.this, BillList.class);
			Bundle bundle0 = new Bundle();
			// BillList receives a filter that selects bills where this account is either the
			// source or the target. For example, id abc gives (account_id='abc' or
			// to_account_id='abc').
			bundle0.putString("condition", "(account_id='" + account.getId() + "' or to_account_id='" + account.getId() + "')");
			intent0.putExtras(bundle0);
			startActivity(intent0);
			break;
		case 1:
			Intent intent1 = new Intent(AccountList.this, AccountEditor.class);
			Bundle bundle1 = new Bundle();
			// Passing the id puts AccountEditor into edit mode.
			bundle1.putString("accountId", account.getId());
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case 2:
			// An account that has bills is not removed; the user only gets a toast.
			if (account.hasBills(AccountList.this)) {
				ToastHelper.show(AccountList.this, getResources().getString(R.string.cmn_list_delete_item_has_bills));
			} else {
				MessageBox message = new MessageBox(AccountList.this);
				message.setOKClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						account.remove();
						ToastHelper.show(AccountList.this, getResources().getString(R.string.cmn_list_delete_successful));
						// Rebinds right away, because closing the dialog does not resume the
						// activity.
						bindData();
					}
				});
				message.showConfirm(getResources().getString(R.string.cmn_list_delete_confirm_title)
						, getResources().getString(R.string.cmn_list_delete_confirm_content));
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
    
    void bindData() {
    	ListView myListView = (ListView)findViewById(R.id.lv_account_list);
    	TextView tvNoItem = (TextView)findViewById(R.id.tv_no_item);
    	// check count of account
    	if (Account.getAll(this).size() != 0) {
    		myListView.setVisibility(View.VISIBLE);
    		tvNoItem.setVisibility(View.GONE);
    	} else {
    		myListView.setVisibility(View.GONE);
    		tvNoItem.setVisibility(View.VISIBLE);
    		return;
    	}    	
    	
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>(); 
        
        // Runs before the account list is read below and before the total is taken.
        Account.clear();
        // The total is appended to a new list built from getAll's contents, not to the list getAll
        // returned.
        List<Account> accountListIncludeTotal = new ArrayList<Account>(Account.getAll(this));
        accountListIncludeTotal.add(Account.getTotal(this));  
        // set for each account
        for (Account account : accountListIncludeTotal) {
        	HashMap<String, Object> map = new HashMap<String, Object>(); 
        	map.put("name", account.getName()); 
        	// The total is recognised by reference as the last element. It gets an empty kind,
        	// while each account shows its kind text in parentheses.
        	if (account == accountListIncludeTotal.get(accountListIncludeTotal.size() - 1)) {
        		map.put("kind", "");
        	} else {
        		map.put("kind", "(" + Account.getKindTextByValue(this, account.getKind()) + ")");
        	}
        	// The list shows each account's balance, not the amount it was entered with.
        	map.put("amount", NumberHelper.formatDecimal(account.getBalance()));
        	data.add(map); 
        	
        }
        
        SimpleAdapter listitemAdapter = new SimpleAdapter(
        		this
				, data
        		, R.layout.act_account_list_item
        		, new String[]{"name", "kind", "amount"}  
				, new int[]{R.id.tv_name, R.id.tv_kind, R.id.tv_amount}
        		);

		// setAdapter
        myListView.setAdapter(listitemAdapter);
    }

}
