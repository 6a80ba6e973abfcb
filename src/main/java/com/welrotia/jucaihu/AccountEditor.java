/*
 * Lets the user create a new account or edit an existing one. onCreate fills the kind spinner from
 * a string array. When the launching intent carries a non-empty "accountId" extra, it switches to
 * edit mode and loads that account into the form. Both buttons go through saveAccount, which
 * validates the form and then updates or creates the account. OK closes the screen on success,
 * while Continue, shown only when creating, clears the fields for the next entry.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Account;

public class AccountEditor extends Activity {

    /**
     * Set once in onCreate. It decides whether saveAccount updates a stored account or creates a
     * new one, and whether Continue is shown.
     */
    Boolean isEditing = false;
    /**
     * Stays null when creating. It is also passed to the duplicate-name check in saveAccount.
     */
    String accountId = null;

    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_editor);
        // Spinner positions follow the order of the account_kind_texts array. Saving maps the
        // selected text back to a kind value, and loading maps a kind value back to a position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( this  
                , R.array.account_kind_texts, R.layout.cmn_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerKind = (Spinner) findViewById(R.id.spinner_kind);
        spinnerKind.setAdapter(adapter);
        
        Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		accountId = bundle.getString("accountId");
    	}
    	// An empty id string counts the same as no id, so the screen opens in create mode.
    	if ((accountId != null) && (accountId.length() > 0)) {
    		isEditing = true;
    		EditText etName = (EditText) findViewById(R.id.edittext_name); 
    		Spinner spnKind = (Spinner) findViewById(R.id.spinner_kind); 
			EditText etAmount = (EditText) findViewById(R.id.edittext_amount);
    		EditText etDescription = (EditText) findViewById(R.id.edittext_description); 
    		
    		Account account = Account.getById(this, accountId);
    		etName.setText(account.getName());
    		// The amount shows as Java's default double text, such as 12.5 or 100.0, which
    		// saveAccount parses back with Double.parseDouble.
    		etAmount.setText(String.valueOf(account.getAmount()));
    		etDescription.setText(account.getDescription());
    		spnKind.setSelection(Account.getKindIndexByValue(this, account.getKind()));
    		
    	}
    	
    	Button btnOK = (Button) findViewById(R.id.btn_ok);
    	btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveAccount()) {
					finish();
				}
			}
		});
    	
    	Button btnContinue = (Button) findViewById(R.id.btn_continue);
    	// Continue saves and keeps the screen open for another entry, so in edit mode OK is the
    	// only way to save.
    	if (isEditing) {
    		btnContinue.setVisibility(View.GONE);
    	} else {
    		btnContinue.setVisibility(View.VISIBLE);
    	}
    	btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveAccount()) {
					ToastHelper.show(AccountEditor.this, getResources().getString(R.string.cmn_editor_continue_after_save));
					// Only name, amount and description are reset, so the spinner keeps the last
					// selected kind.
					EditText etName = (EditText) findViewById(R.id.edittext_name); 
					etName.setText("");
					EditText etAmount = (EditText) findViewById(R.id.edittext_amount); 
					// The amount goes back to "0" rather than empty, so saving again without
					// touching it passes both amount checks.
					etAmount.setText("0");
					EditText etDescription = (EditText) findViewById(R.id.edittext_description); 
					etDescription.setText("");
				}
			}
		});
    }
    
    /**
     * Returns true only after update or create has run; each failed check shows a toast and
     * returns false without writing anything. Checks run in order: name not empty, amount not
     * empty, amount parses as a double, then name not already in use.
     */
    private Boolean saveAccount() {
		EditText etName = (EditText) findViewById(R.id.edittext_name); 
		Spinner spnKind = (Spinner) findViewById(R.id.spinner_kind); 
		EditText etAmount = (EditText) findViewById(R.id.edittext_amount); 
		EditText etDescription = (EditText) findViewById(R.id.edittext_description); 

		String name = etName.getText().toString();
    	if (name.length() == 0) {
    		ToastHelper.show(AccountEditor.this, getResources().getString(R.string.account_editor_name_required));
    		return false;
    	} else {
    		String amount = etAmount.getText().toString();
    		if (amount.length() == 0) {
    			ToastHelper.show(AccountEditor.this, getResources().getString(R.string.account_editor_amount_required));
        		return false;
    		} else {
    			// A lone point or sign is no amount either.
    			try {
    				// The parsed value is thrown away here; the amount is parsed again when it is
    				// set on the account below.
    				Double.parseDouble(amount);
    			} catch (NumberFormatException e) {
    				ToastHelper.show(AccountEditor.this, getResources().getString(R.string.account_editor_amount_required));
    				return false;
    			}
    			// check name exists
    			if (Account.existByName(AccountEditor.this, name, accountId)) {
    				ToastHelper.show(AccountEditor.this, getResources().getString(R.string.account_editor_name_exists));
    				return false;
    			}
    			Account account = null;
    			// Edit mode reloads the stored account by id and overwrites its four editable
    			// fields, while create mode starts from a new Account bound to this activity.
    			if (isEditing) {
    				account = Account.getById(AccountEditor.this, accountId);
    			} else {
    				account = new Account(AccountEditor.this);
    			}
    			account.setName(etName.getText().toString());
    			// Converts the shown spinner text back into the stored kind value.
    			account.setKind(Account.getKindValueByText(AccountEditor.this, spnKind.getSelectedItem().toString()));
    			account.setAmount(Double.parseDouble(etAmount.getText().toString()));
    			account.setDescription(etDescription.getText().toString());
    			if (isEditing) {
    				account.update();
    			} else {
    				account.create();
    			}
    			return true;
    		}
    	}
    }
}
