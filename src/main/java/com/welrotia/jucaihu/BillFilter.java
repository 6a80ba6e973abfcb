/*
 * Lets the user choose filter criteria for bills and returns them to the caller as one SQL
 * condition string. onCreate fills each spinner with a "-----" placeholder at position 0, followed
 * by the entries. Selecting a kind stores it in the kind field, and changeSpinners then shows or
 * hides the category, member and borrower rows. The date buttons open pickers that write
 * zero-padded year-month-day text onto the buttons. The OK handler reads every widget, joins the
 * chosen tests with " and ", puts the result in the "condition" extra of the result intent and
 * finishes.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.welrotia.jucaihu.helper.StringHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Member;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BillFilter extends Activity {
	/**
	 * Empty while no kind is chosen, otherwise the value Bill.getKindValueByText gives for the
	 * selected text. It is read by changeSpinners, bindCategorys and the OK handler.
	 */
	String kind = "";
	/**
	 * Placeholder at position 0 of every spinner. Date button text equal to it is treated as no
	 * date.
	 */
	String DEFAULT_VALUE = "-----";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bill_filter);
		
		String kinds[] = getResources().getStringArray(R.array.bill_kind_texts);
		// One extra slot for the placeholder, so the kind texts shift up by one. For example, six
		// kinds give a seven-entry array, with the texts at 1 to 6.
		String newKinds[] = new String[kinds.length + 1];
		
		newKinds[0] = DEFAULT_VALUE;
		for (int i = 0; i < kinds.length; i++) {
			newKinds[i+1] = kinds[i];
		}
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
		        this,
		        android.R.layout.simple_spinner_item,
		        newKinds);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
		
		spKind.setAdapter(adapter);
		spKind.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent,
				    View view, int position, long id) {
					
					Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
					// Position 0 is the placeholder, so kind is cleared and no kind test is added
					// on OK.
					if (spKind.getSelectedItemPosition() == 0) {
						kind = "";
					} else {
						kind = Bill.getKindValueByText(BillFilter.this, spKind.getSelectedItem().toString());
					}
					
					changeSpinners(); // Depends on kind
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			}
		); // end of OnItemSelectedListener
		
		
		Button btnFromDate = (Button)findViewById(R.id.btn_from_date);
		btnFromDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Calendar.MONTH is zero-based like the picker's month, so the dialog opens on
				// today's date.
				DatePickerDialog dlg = new DatePickerDialog(BillFilter.this, mDateSetListener,
						c.get(Calendar.YEAR),
						c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)
				);
				
				dlg.show();
			}
		});
		
		Button btnToDate = (Button)findViewById(R.id.btn_to_date);
		btnToDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				DatePickerDialog dlg = new DatePickerDialog(BillFilter.this, mDateSetListener2,
						c.get(Calendar.YEAR),
						c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)
				);
				
				dlg.show();
			}
		});
		
		
		// Bind accounts
		bindAccounts();
		
		// Bind categorys
		bindCategorys();
		
		// Bind borrowers
		bindBorrowers();
		
		// Bind members
		bindMembers();
		
		// Handle OK button
		Button btnOK = (Button)findViewById(R.id.btn_ok);
		// Each test is added only when its widget holds a value, so an untouched form yields an
		// empty condition.
		btnOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				List<String> conditions = new ArrayList<String>();
				Button btnFromDate = (Button)findViewById(R.id.btn_from_date);
				Button btnToDate = (Button)findViewById(R.id.btn_to_date);
				EditText etKeyword = (EditText)findViewById(R.id.et_keyword);
				EditText etFromAmount = (EditText)findViewById(R.id.et_from_amount);
				EditText etToAmount = (EditText)findViewById(R.id.et_to_amount);
				Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
				Spinner spCategory = (Spinner)findViewById(R.id.sp_category);
				Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
				Spinner spMember = (Spinner)findViewById(R.id.sp_member);
				
				String fromDate = btnFromDate.getText().toString().trim();
				String toDate = btnToDate.getText().toString().trim();
				String keyword = etKeyword.getText().toString().trim();
				String fromAmount = etFromAmount.getText().toString().trim();
				String toAmount = etToAmount.getText().toString().trim();
				
				// Kind
				if (!kind.equals("")) {
					// The kind value is placed inside quotes as given.
					conditions.add("kind='" + kind + "'");
				}
				
				// Date
				if (fromDate.length() > 0 && !fromDate.equals(DEFAULT_VALUE)) {
					conditions.add("date>='" + fromDate + "'");
				}
				if (toDate.length() > 0 && !toDate.equals(DEFAULT_VALUE)) {
					conditions.add("date<='" + toDate + "'");
				}
				
				// Keyword, with quotes escaped for the SQL literal
				if (keyword.length() > 0) {
					// Doubling each quote keeps the keyword inside the SQL string. For example,
					// O'Neil becomes O''Neil.
					String escapedKeyword = keyword.replace("'", "''");
					conditions.add("(title like '%" + escapedKeyword + "%' or description like '%" + escapedKeyword + "%')");
				}
				
				// from Amount
				String fromAmountNumber = toNumberLiteral(fromAmount);
				// toNumberLiteral returns null for empty or unparsable text, so such a bound is
				// simply left out.
				if (fromAmountNumber != null) {
					// Uses abs so the bound applies to the size of the amount whatever its sign.
					// For example, from 20 matches an amount of -30.
					conditions.add("abs(amount) >= " + (fromAmountNumber));
				}
				// to Amount
				String toAmountNumber = toNumberLiteral(toAmount);
				if (toAmountNumber != null) {
					conditions.add("abs(amount) <= " + (toAmountNumber));
				}
				
				// account
				if (spAccount.getSelectedItemPosition() > 0) {
					// Subtracting one skips the placeholder. This maps back to the Account.getAll
					// list only while it keeps the order it had when bindAccounts filled the
					// spinner.
					Account account = Account.getAll(BillFilter.this)
											.get(spAccount.getSelectedItemPosition() - 1);
					// A transfer touches two accounts, so the chosen account may sit on either
					// side.
					if (kind.equals(Bill.TRANSFER)) {
						conditions.add("(account_id = '" + account.getId() 
								+ "' or to_account_id = '" + account.getId() 
								+ "') ");
						
					} else {
						conditions.add("account_id = '" + account.getId() + "'");
					}
					
				}
				
				// category; like the borrower and member, only while its row is shown for the kind
				if (spCategory.isShown() && spCategory.getSelectedItemPosition() > 0) {
					Category category = Category.getAll(BillFilter.this)
											.get(spCategory.getSelectedItemPosition() - 1);
					
					conditions.add("category_id = '" + category.getId() + "'");
				}
				// borrower
				if (spBorrower.isShown() && spBorrower.getSelectedItemPosition() > 0) {
					Borrower borrower = Borrower.getAll(BillFilter.this)
											.get(spBorrower.getSelectedItemPosition() - 1);
					
					conditions.add("borrower_id = '" + borrower.getId() + "'");
				}
				
				// member
				if (spMember.isShown() && spMember.getSelectedItemPosition() > 0) {
					Member member = Member.getAll(BillFilter.this)
											.get(spMember.getSelectedItemPosition() - 1);
					
					conditions.add("member_id = '" + member.getId() + "'");
				}
				
				
				// Stays empty when nothing was chosen, so the caller gets "" in the extra.
				String condition = "";
				if (conditions.size() > 0) {
					condition = StringHelper.join(conditions, " and ");
				}
				
				// Return the condition to the caller
				Intent intent = new Intent(BillFilter.this, BillList.class);
				Bundle extras = new Bundle();
				extras.putString("condition", condition);
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
		
	}
	
	/**
	 * Parses with BigDecimal so that only numeric text reaches the SQL. toPlainString removes
	 * exponents, so "1e3" becomes "1000", while "abc" throws and yields null.
	 */
	private static String toNumberLiteral(String text) {
		if (text.length() == 0) {
			return null;
		}
		try {
			return new java.math.BigDecimal(text).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Shows only the rows that apply to the kind. Kinds outside the three branches, including the
	 * empty kind, leave every row as it was. The OK handler skips hidden rows through isShown.
	 */
	private void changeSpinners() {
		TableRow trCategory = (TableRow)findViewById(R.id.tr_category);
		TableRow trMember = (TableRow)findViewById(R.id.tr_member);
		TableRow trBorrowers = (TableRow)findViewById(R.id.tr_borrower);
		
		if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
			trCategory.setVisibility(View.VISIBLE);
			trMember.setVisibility(View.VISIBLE);
			
			trBorrowers.setVisibility(View.GONE);
		} else if (kind.equals(Bill.TRANSFER)) {
			trCategory.setVisibility(View.GONE);
			trMember.setVisibility(View.GONE);
			
			trBorrowers.setVisibility(View.GONE);
		} else if (kind.equals(Bill.LEND)		// lend money
			|| kind.equals(Bill.BORROW)			// borrow money
			|| kind.equals(Bill.REFUND)
			|| kind.equals(Bill.REPAY)
			) {
				trCategory.setVisibility(View.GONE);
				trMember.setVisibility(View.GONE);
				
				trBorrowers.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Fills the account spinner with the placeholder followed by every account name, in
	 * Account.getAll order. The OK handler relies on that order when it maps a position back to an
	 * account.
	 */
	private void bindAccounts() {
		// Bind accounts
		Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
		List<String> accountNames = new ArrayList<String>();
		accountNames.add(DEFAULT_VALUE);
		for (Account account : Account.getAll(this)) {
			accountNames.add(account.getName());
		}
		
		ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(
		        this,
		        android.R.layout.simple_spinner_item,
		        accountNames);
		
		adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAccount.setAdapter(adapterAccount);
	}
	
	/**
	 * Uses Category.getAll while kind is empty, otherwise only the categories for that kind.
	 * onCreate calls it before any kind is selected, so that call lists all categories, matching
	 * the OK handler's Category.getAll lookup.
	 */
	private void bindCategorys() {
		Spinner spCategory = (Spinner)findViewById(R.id.sp_category);
		List<String> categoryNames = new ArrayList<String>();
		List<Category> categorys = new ArrayList<Category>();
		if (kind.length() == 0) {
			categorys = Category.getAll(this);
		} else {
			categorys = Category.getByKind(this, kind);
			
		}
		categoryNames.add(DEFAULT_VALUE);
		for (Category category : categorys) {
			categoryNames.add(category.getName());
		}
		
		ArrayAdapter<String> adapterCategory = new ArrayAdapter<String>(
		        this,
		        android.R.layout.simple_spinner_item,
		        categoryNames);
		
		adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(adapterCategory);
	}
	
	private void bindBorrowers() {
		// Borrower names follow Borrower.getAll order after the placeholder, which the OK
		// handler's position minus one depends on.
		Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
		List<Borrower> borrowers = new ArrayList<Borrower>();
		if (kind.length() == 0) {
			borrowers = Borrower.getAll(this);
		} else {
			borrowers = Borrower.getAll(this);
			
		}
		
		List<String> borrowerNames = new ArrayList<String>();
		borrowerNames.add(DEFAULT_VALUE);
		for (Borrower account : borrowers) {
			borrowerNames.add(account.getName());
		}
		
		ArrayAdapter<String> adapterBorrower = new ArrayAdapter<String>(
		        this,
		        android.R.layout.simple_spinner_item,
		        borrowerNames);
		
		adapterBorrower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBorrower.setAdapter(adapterBorrower);
	}
	
	/**
	 * Member names follow Member.getAll order after the placeholder, matching the index the OK
	 * handler uses.
	 */
	private void bindMembers() {
		// Get sp_member
		Spinner spMember = (Spinner)findViewById(R.id.sp_member);
		
		// Get members
		List<Member> members = Member.getAll(BillFilter.this);
		
		// Get member names
		List<String> memberNames = new ArrayList<String>();
		memberNames.add(DEFAULT_VALUE);
		for (Member member : members) {
			memberNames.add(member.getName());
		}
		
		// Get members adapter
		ArrayAdapter<String> adapterMember = new ArrayAdapter<String>(
		        this,
		        android.R.layout.simple_spinner_item,
		        memberNames);
		
		adapterMember.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMember.setAdapter(adapterMember);
	}
	
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            // Writes the chosen date onto the from-date button, whose text the OK handler
	            // later reads as the lower date bound.
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                Button btnFromDate = (Button)findViewById(R.id.btn_from_date);
	                // DatePicker months start at 0, hence the +1. For example, 5 March 2012 is
	                // written as "2012-03-05", zero-padded like the stored dates.
	                btnFromDate.setText(new StringBuilder()
								.append(year).append("-")
								.append(String.format("%02d", monthOfYear + 1)).append("-")
								.append(String.format("%02d", dayOfMonth)));
	            }
	        };
	
	/**
	 * Counterpart for the to-date button, using the same zero-padded format so the string
	 * comparison in the OK handler stays valid.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2 =
	        new DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	Button btnToDate = (Button)findViewById(R.id.btn_to_date);
	            	btnToDate.setText(new StringBuilder()
							.append(year).append("-")
							.append(String.format("%02d", monthOfYear + 1)).append("-")
							.append(String.format("%02d", dayOfMonth)));
	            }
	        };
	
}
