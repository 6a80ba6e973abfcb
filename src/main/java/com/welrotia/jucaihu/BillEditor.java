/*
 * Runs the screen that creates or edits one bill: an expense, income, transfer, or one of the
 * lend, borrow, refund and repay kinds. The kind is picked with a radio group, and one radio
 * button hands the choice to a kind spinner; getKindValue turns either into the stored kind value.
 * That value decides which rows changeBillKind shows, which categories load, and what saveBill
 * checks and writes. Spinners list record names in the order of the model's getAll lists, and
 * positions are mapped back through those same lists, so both must keep one order. A billId extra
 * switches to editing: the bill's fields fill the form and saving updates it instead of creating a
 * new one.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;

import com.welrotia.jucaihu.control.AmountEditText;
import com.welrotia.jucaihu.control.CategoryTextEdit;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Member;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillEditor extends Activity {
	/**
	 * True only when the intent carries a non-empty billId; it makes saveBill update instead of
	 * create and hides the continue button.
	 */
	Boolean isEditing = false;
	String billId;
	/**
	 * Both flags are read once in onCreate from the "setting" preferences: the title row is hidden
	 * by default, and the member row is shown by default.
	 */
	boolean enableBillTitle;
	boolean enableBillMember;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bill_editor);
        
        // enable bill title ?
        SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
        enableBillTitle = pref.getBoolean("enable_bill_title", false);
        enableBillMember = pref.getBoolean("enable_bill_member", true);
        TableRow trTitle = (TableRow)findViewById(R.id.tr_title);
        if (enableBillTitle)
        	trTitle.setVisibility(View.VISIBLE);
        else
        	trTitle.setVisibility(View.GONE);
        
        // kind
        int defaultKindIndex = 0;
        String defaultKind = "expense";
    	// The sub-kind spinner lists the borrower kinds; its position is the kind's index in
    	// bill_kind_values minus 3, as set further down.
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    		this,
    		R.array.bill_borrower_kind_texts,
    		R.layout.cmn_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
    	spKind.setAdapter(adapter);
    	
        // date
        Button btnDate = (Button)findViewById(R.id.btn_date);
        btnDate.setText(DateHelper.getDate());
        btnDate.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Button btnDate = (Button)findViewById(R.id.btn_date);
        		// The button's current text is parsed back into a Date, so the dialog opens on the
        		// date already shown.
        		Date date = DateHelper.deFormatDate(btnDate.getText().toString());
        		DatePickerDialog dlg = new DatePickerDialog(BillEditor.this, new DatePickerDialog.OnDateSetListener() {
        			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        				Button btnDate = (Button)findViewById(R.id.btn_date);
        				// Starting from the current Date keeps today's time of day; only the year,
        				// month and day are replaced. The day goes to 1 first, so a 31st today does
        				// not roll a shorter month over into the next.
        				Date date = new Date();
        				date.setDate(1);
        				date.setYear(year - 1900);
        				date.setMonth(monthOfYear);
        				date.setDate(dayOfMonth);
        				btnDate.setText(DateHelper.formatDate(date));
        			}
        		}, date.getYear() + 1900, date.getMonth(), date.getDate());
        		dlg.show();
        	}
        });
        
        Bundle extras = this.getIntent().getExtras();
        
        if (extras != null) {
        	// If the extras lack "kind" this is null, no value below matches it, and the first
        	// radio button stays selected.
        	defaultKind = extras.getString("kind"); //grab the kind
        	billId = extras.getString("billId");
        	if (billId != null && billId.length() > 0) {
        		isEditing= true;
        		// When editing, the stored bill's kind overrides any kind passed in the intent.
        		defaultKind = Bill.getById(this, billId).getKind();
        	}
        }
        
        String[] billKinds = getResources().getStringArray(R.array.bill_kind_values);
        for(int i=0; i < billKinds.length; i++) {
        	if (billKinds[i].equals(defaultKind)) {
        		defaultKindIndex = i;
        		break;
        	}
        }
        
        // Values from index 3 on are sub-kinds shown in the spinner under the radio button at
        // child index 3. For example, index 5 selects spinner item 2, shows the kind row and
        // checks radio 3.
        if (defaultKindIndex >= 3) {
        	TableRow trKind = (TableRow)findViewById(R.id.tr_kind);
        	spKind.setSelection(defaultKindIndex - 3, false);
        	trKind.setVisibility(View.VISIBLE);
        	defaultKindIndex = 3;
        }
        
        RadioGroup rgKind = (RadioGroup)findViewById(R.id.rg_kind);
        RadioButton rbKind= (RadioButton)rgKind.getChildAt(defaultKindIndex);
        rbKind.setChecked(true);
        
        bindAccounts();
        bindToAccounts();
        bindBorrowers();
        bindCategorys();
        bindMembers();

        // Fields are filled only after every bind call, so each spinner already holds the list
        // that the indexOf positions below refer to.
        if (isEditing) {
        	Bill bill = Bill.getById(this, billId);
        	
        	Button etDate = (Button)findViewById(R.id.btn_date);
        	EditText etTitle = (EditText)findViewById(R.id.et_title);
        	EditText etAmount = (EditText)findViewById(R.id.et_amount);
        	Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
        	Spinner spMember = (Spinner)findViewById(R.id.sp_member);
        	CategoryTextEdit cteCategory = (CategoryTextEdit)findViewById(R.id.cte_category);
        	Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
        	Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
        	EditText etDescription = (EditText)findViewById(R.id.et_description);
        	
        	etDate.setText(bill.getDate());
        	etTitle.setText(bill.getTitle());
        	// The form always shows a positive amount, whatever sign the stored bill carries.
        	etAmount.setText(String.valueOf(
        		Math.abs(bill.getAmount())));
        	// The position is the bill's account in Account.getAll, the same order bindAccounts
        	// used for the adapter.
        	spAccount.setSelection(Account.getAll(this).indexOf(bill.getAccount()), false);
        	cteCategory.setSelectedSubCategoryId(bill.getSubCategoryId());
        	spToAccount.setSelection(Account.getAll(this).indexOf(bill.getToAccount()), false);
        	spBorrower.setSelection(Borrower.getAll(this).indexOf(bill.getBorrower()), false);
        	spMember.setSelection(Member.getAll(this).indexOf(bill.getMember()), false);
        	etDescription.setText(bill.getDescription());
        }
        
        // The listener is attached after the initial radio button was checked, so that setup does
        // not trigger a second rebind; onCreate has already bound every list once.
        rgKind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TableRow trKind = (TableRow)findViewById(R.id.tr_kind);
				if (checkedId == R.id.rb_borrower)
					trKind.setVisibility(View.VISIBLE);
				else
					trKind.setVisibility(View.GONE);
				// Categories depend on the kind, so they are reloaded on each change; the other
				// spinners also get fresh adapters.
				bindCategorys();
				bindBorrowers();
				bindAccounts();
				bindToAccounts();
				bindMembers();
				changeBillKind();
			}
        });
        
        spKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				changeBillKind();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
        
        Button btnOK = (Button)findViewById(R.id.btn_ok); 
        btnOK.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The screen closes only when saveBill returns true; if a check fails, its toast
        		// has been shown and the user stays on the form.
        		if (saveBill())
        			BillEditor.this.finish();
        	}
        });
        
        Button btnContinue = (Button)findViewById(R.id.btn_continue);
        // Save-and-continue is offered only for new bills; when editing, the single bill is saved
        // with OK.
        if (isEditing)
        	btnContinue.setVisibility(View.GONE);
        else
        	btnContinue.setVisibility(View.VISIBLE);
        
        btnContinue.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (saveBill()) {
        			// After a successful save, only title, amount and description are cleared;
        			// date, kind, accounts and category stay for the next entry.
        			ToastHelper.show(BillEditor.this, getResources().getString(R.string.cmn_editor_continue_after_save));
        			((EditText)findViewById(R.id.et_title)).setText("");
        			AmountEditText etAmount = (AmountEditText)findViewById(R.id.et_amount);
        			etAmount.setText("");
        			etAmount.reset();
        			((EditText)findViewById(R.id.et_description)).setText("");
        		}
        	}
        });
        
        EditText etAmount = (EditText)findViewById(R.id.et_amount); 
        etAmount.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText etAmount = (EditText)findViewById(R.id.et_amount);
	        	String amount = etAmount.getText().toString();

	        	// On focus, a zero-like amount such as "0", "0.0", "0." or ".0" is cleared so
	        	// typing starts fresh; on losing focus, empty or zero-like text is shown as "0".
	        	if (hasFocus) {
	        		if (amount.equals("0")
	        			|| amount.equals("0.0") 
	        			|| amount.equals("0.")
	        			|| amount.equals(".0")) {
	        			etAmount.setText("");
	        		}
	        	}
	        	else {
	        		if (   amount.equals("") 
	        			|| amount.equals("0")
	        			|| amount.equals("0.0") 
	        			|| amount.equals("0.")
	        			|| amount.equals(".0")) {
	        			etAmount.setText("0");
	        		}
	        	}
			}
        });
        
        // Sets the row visibility for the kind chosen above, because the radio listener was not
        // yet attached when it was checked.
        changeBillKind();
    }
    
    /**
     * Validates the form for the current kind and shows a toast on the first failure, returning
     * false without saving. Otherwise it loads or creates the bill, writes the fields for that
     * kind, clears the links that belong to other kinds, and persists it.
     */
    private Boolean saveBill() {
    	String kind = getKindValue();
    	Button etDate = (Button)findViewById(R.id.btn_date);
    	EditText etTitle = (EditText)findViewById(R.id.et_title);
    	EditText etAmount = (EditText)findViewById(R.id.et_amount);
    	Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
    	CategoryTextEdit cteCategory = (CategoryTextEdit)findViewById(R.id.cte_category);
    	Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
    	Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
    	Spinner spMember = (Spinner)findViewById(R.id.sp_member);
    	EditText etDescription = (EditText)findViewById(R.id.et_description);
    	
    	String amount = etAmount.getText().toString();
    	// An empty amount field is saved as 0.
    	if (amount.length() == 0)
    		amount = "0";
    	
    	// Every kind saves an account, so an account spinner with no child views stops the save.
    	if (spAccount.getChildCount() == 0) {
    		ToastHelper.show(this, getResources().getString(R.string.bill_editor_account_required));
    		return false;
    	}
    	 
    	if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
    		if (cteCategory.getText().length() == 0) {
    			ToastHelper.show(this, getResources().getString(R.string.bill_editor_category_required));
    			return false;
    		}
    	}
    	else if (kind.equals(Bill.TRANSFER)) {
    		// Both spinners are bound from Account.getAll in the same order, so equal positions
    		// mean the same account.
    		if (spAccount.getSelectedItemPosition() == spToAccount.getSelectedItemPosition()) {
    			ToastHelper.show(this, getResources().getString(R.string.bill_editor_account_to_account_diffent));
    			return false;
    		}
    	}
    	else if (kind.equals(Bill.LEND) || kind.equals(Bill.REFUND) 
    		|| kind.equals(Bill.BORROW) || kind.equals(Bill.REPAY))
    	{
    		if (spBorrower.getChildCount() == 0) {
        		ToastHelper.show(this, getResources().getString(R.string.bill_editor_borrower_required));
        		return false;
        	}
    	}
    	
    	Bill bill;
    	if (isEditing)
    		bill = Bill.getById(this, billId);
    	else
    		bill = new Bill(this);
    	
    	// kind
    	RadioGroup rgKind = (RadioGroup)findViewById(R.id.rg_kind);
    	// The kind is taken again from the checked radio button's label; for the button whose
    	// label equals bill_editor_borrow_tab, the sub-kind spinner's text is used instead.
    	RadioButton rbKind = (RadioButton)findViewById(
    		rgKind.getCheckedRadioButtonId());
    	kind = Bill.getKindValueByText(this, rbKind.getText().toString());
    	// borrow
    	Resources res = getResources();
    	String borrowKind = res.getString(R.string.bill_editor_borrow_tab);
    	if (rbKind.getText().toString().equals(borrowKind)) {
    		Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
    		kind = Bill.getKindValueByText(this, spKind.getSelectedItem().toString());	
    	}
    	
    	bill.setKind(kind);
    	bill.setDate(etDate.getText().toString());
    	bill.setTitle(etTitle.getText().toString());
    	bill.setAmount(Double.parseDouble(amount));
    	
    	
    	// The spinner position indexes Account.getAll, the list the adapter was built from.
    	Account account = Account.getAll(this).get(spAccount.getSelectedItemPosition());
    	bill.setAccountId(account.getId());
    	
    	if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
    		bill.setCategoryId(cteCategory.getSelectedCategoryId());
    		bill.setSubCategoryId(cteCategory.getSelectedSubCategoryId());
    		bill.setToAccountId("");
    		bill.setBorrowerId("");
    		// A member is written only when the member row is enabled and members exist; otherwise
    		// an edited bill keeps its earlier member id.
    		if (this.enableBillMember && Member.getAll(this).size() > 0) {
    			Member member = Member.getAll(this).get(spMember.getSelectedItemPosition());
    			bill.setMemberId(member.getId());
    		}
    	}
    	
    	// A transfer links a second account and clears category, borrower and member.
    	if (kind.equals(Bill.TRANSFER)) {
    		Account toAccount = Account.getAll(this).get(spToAccount.getSelectedItemPosition());
    		bill.setToAccountId(toAccount.getId());
    		bill.setCategoryId("");
    		bill.setBorrowerId("");
    		bill.setMemberId("");
    	}
    	
    	// The lend, borrow, refund and repay kinds link a borrower and clear category, target
    	// account and member.
    	if (kind.equals(Bill.LEND) || kind.equals(Bill.BORROW) 
    		|| kind.equals(Bill.REFUND) || kind.equals(Bill.REPAY))
    	{
    		Borrower borrower = Borrower.getAll(this).get(spBorrower.getSelectedItemPosition());
    		bill.setBorrowerId(borrower.getId());
    		bill.setCategoryId("");
    		bill.setToAccountId("");
    		bill.setMemberId("");
    	}
    	bill.setDescription(etDescription.getText().toString());
    	
    	if (isEditing)
    		bill.update();
    	else
    		bill.create();
    	return true;
    }
    
    /**
     * This runs when returning from the list screens opened through the menu, where records may
     * have changed. Each spinner shown for the current kind is rebound, and its previously
     * selected record is reselected by its name, which is unique, as the old positions may now
     * hold other records or none.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// getSelectedItemPosition returns -1 when nothing is selected, and then no reselection is
    	// attempted.
    	int position = -1;
    	String kind = getKindValue();
    	
        Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
        String account = null;
        position = spAccount.getSelectedItemPosition();
        if (position > -1)
        	account = (String)spAccount.getSelectedItem();
        // Every kind saves an account, so this spinner is rebound whatever the kind; the spinners
        // for other kinds are rebound by the radio listener when the kind changes.
        bindAccounts();
        if (position > -1)
        	spAccount.setSelection(positionOf(spAccount, account), true);

        if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
        	Spinner spMember = (Spinner)findViewById(R.id.sp_member);
        	String member = null;
        	position = spMember.getSelectedItemPosition();
        	if (position > -1)
        		member = (String)spMember.getSelectedItem();
        	bindMembers();
        	if (position > -1)
        		spMember.setSelection(positionOf(spMember, member), true);
        }
        
        if (kind.equals(Bill.TRANSFER)) {
        	Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
        	String toAccount = null;
        	position = spToAccount.getSelectedItemPosition();
        	if (position > -1)
        		toAccount = (String)spToAccount.getSelectedItem();
        	bindToAccounts();
        	if (position > -1)
        		spToAccount.setSelection(positionOf(spToAccount, toAccount), true);
        }
        
        if (kind.equals(Bill.LEND) || kind.equals(Bill.BORROW) 
            || kind.equals(Bill.REFUND) || kind.equals(Bill.REPAY)) {
        	Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
        	String borrower = null;
        	position = spBorrower.getSelectedItemPosition();
        	if (position > -1)
        		borrower = (String)spBorrower.getSelectedItem();
        	bindBorrowers();
        	if (position > -1)
        		spBorrower.setSelection(positionOf(spBorrower, borrower), true);
        }
    }
    
    /** The position of the record shown under this name, or the first one if it is gone. */
    private int positionOf(Spinner spinner, String name) {
    	return Math.max(0, ((ArrayAdapter<String>)spinner.getAdapter()).getPosition(name));
    }
    
    /**
     * Shows only the rows the current kind uses: category and optional member for expense and
     * income, target account for transfer, and borrower for every other kind. These are the same
     * fields saveBill checks and writes.
     */
    private void changeBillKind() {
    	String kind = getKindValue();
    	
    	TableRow trCategory = (TableRow)findViewById(R.id.tr_category);
    	TableRow trToAccount = (TableRow)findViewById(R.id.tr_to_account);
    	TableRow trBorrower = (TableRow)findViewById(R.id.tr_borrower);
    	TableRow trMember = (TableRow)findViewById(R.id.tr_member);
    	
    	if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
    		trCategory.setVisibility(View.VISIBLE);
    		trToAccount.setVisibility(View.GONE);
    		trBorrower.setVisibility(View.GONE);
    		if (enableBillMember)
    			trMember.setVisibility(View.VISIBLE);
    		else
    			trMember.setVisibility(View.GONE);
    	}
    	else if (kind.equals(Bill.TRANSFER)) {
    		trCategory.setVisibility(View.GONE);
    		trToAccount.setVisibility(View.VISIBLE);
    		trBorrower.setVisibility(View.GONE);
    		trMember.setVisibility(View.GONE);
    	}
    	else {
    		trCategory.setVisibility(View.GONE);
    		trToAccount.setVisibility(View.GONE);
    		trBorrower.setVisibility(View.VISIBLE);
    		trMember.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Loads only the categories of the current kind, so it must run again whenever the kind
     * changes.
     */
    private void bindCategorys() {
    	String kind = getKindValue();
    	CategoryTextEdit cteCategory = (CategoryTextEdit)findViewById(R.id.cte_category);
    	cteCategory.setCategories(Category.getByKind(this, kind));
    }
    
    /**
     * Adapter positions follow the order of Account.getAll, and saveBill maps positions back
     * through that same list.
     */
    private void bindAccounts() {
    	Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
    	List<String> accountNames = new ArrayList<String>();
		for(Account account : Account.getAll(this)) {
			accountNames.add(account.getName());
	    }
		ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, accountNames);
		adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAccount.setAdapter(adapterAccount);
    }
    
    /**
     * Uses the same order as bindAccounts, which the transfer check in saveBill relies on when it
     * compares positions.
     */
    private void bindToAccounts() {
    	Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
    	List<String> accountNames = new ArrayList<String>();
		for(Account account : Account.getAll(this)) {
			accountNames.add(account.getName());
	    }
		ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, accountNames);
		adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spToAccount.setAdapter(adapterAccount);
    }
    
    /**
     * Positions follow Borrower.getAll, which both saveBill and the edit fill-in index with the
     * spinner position.
     */
    private void bindBorrowers() {
    	Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
    	List<String> borrowerNames = new ArrayList<String>();
		for(Borrower account : Borrower.getAll(this)) {
			borrowerNames.add(account.getName());
	    }
		ArrayAdapter<String> adapterBorrower = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, borrowerNames);
		adapterBorrower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBorrower.setAdapter(adapterBorrower);
    }
    
    /**
     * Positions follow Member.getAll, which saveBill indexes only when that list is not empty.
     */
    private void bindMembers() {
    	Spinner spMember = (Spinner)findViewById(R.id.sp_member);
    	List<String> memberNames = new ArrayList<String>();
		for(Member member : Member.getAll(this)) {
			memberNames.add(member.getName());
	    }
		ArrayAdapter<String> adapterMember = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, memberNames);
		adapterMember.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMember.setAdapter(adapterMember);
    }
    
    /**
     * Reads the kind from the form as the stored value. With the radio button rb_borrower checked,
     * the sub-kind spinner's text is used, or "lend" when the spinner has no selection; otherwise
     * the checked button's label is used. The text is mapped through Bill.getKindValueByText.
     */
    private String getKindValue() {
        String kindText;
    	RadioGroup rgKind = (RadioGroup)findViewById(R.id.rg_kind);
    	int checkedRadioButtonId = rgKind.getCheckedRadioButtonId();
    	if (checkedRadioButtonId == R.id.rb_borrower) {
    		Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
    		if (spKind.getSelectedItem() == null)
    			kindText = "lend";
    		else
    			kindText = spKind.getSelectedItem().toString();
    	}
    	else {
    		RadioButton rbKind = (RadioButton)findViewById(checkedRadioButtonId);
    		kindText = rbKind.getText().toString();
    	}
    	String kind = Bill.getKindValueByText(this, kindText);
    	return kind;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Each menu item's id is its index in bill_editor_menu_item, and onOptionsItemSelected
    	// switches on that index.
    	String[] menuItems = getResources().getStringArray(R.array.bill_editor_menu_item);
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
    	
    	// Ids 0 to 3 open the account, category, borrower and member lists; returning from them
    	// triggers onRestart, which rebinds the spinners. Any other id goes to the superclass, and
    	// true is still returned.
    	switch (item.getItemId()) {
    	case 0: // account list
    		Intent intent = new Intent(BillEditor.this, AccountList.class);
			startActivity(intent);
    		break;
    	case 1: // categroy list
    		intent = new Intent(BillEditor.this, CategoryList.class);
			startActivity(intent);
    		break;
    	case 2: // borrower list
    		intent = new Intent(BillEditor.this, BorrowerList.class);
    		startActivity(intent);
    		break;
    	case 3: // member list
    		intent = new Intent(BillEditor.this, MemberList.class);
    		startActivity(intent);
    		break;
    	default:
    		super.onOptionsItemSelected(item);
    		break;
    	}
    	
    	return ret;
    }
}
