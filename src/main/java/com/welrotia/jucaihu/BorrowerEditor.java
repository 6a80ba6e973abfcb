/*
 * Adds a new borrower or renames an existing one. A non-empty "borrowerId" extra switches the
 * screen into edit mode and pre-fills the name. Both buttons go through saveBorrower, which
 * rejects an empty or already used name and then updates or creates the record. OK closes the
 * screen after a save, while Continue, shown only when adding, clears the field so another
 * borrower can be entered.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Borrower;

public class BorrowerEditor extends Activity
{
    /**
     * Set once in onCreate. It decides whether saveBorrower updates an existing record or creates
     * a new one, and whether the Continue button is shown.
     */
    Boolean isEditing = false;
    /**
     * Stays null when adding. It is passed to existByName in both modes.
     */
    String borrowerId = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_borrower_editor);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            borrowerId = bundle.getString("borrowerId");
            // An empty id is treated the same as a missing one, so the screen stays in add mode.
            if (borrowerId != null && borrowerId.length() > 0)
            {
                isEditing = true;

                EditText etName = (EditText) findViewById(R.id.edittext_name);
                Borrower borrower = Borrower.getById(this, borrowerId);
                etName.setText(borrower.getName());
            }
        }

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (saveBorrower())
                {
                    BorrowerEditor.this.finish();
                }
            }
        });
        
        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        if (isEditing)
        {
            // Hidden while editing, because clearing the field to enter another name only fits
            // adding new borrowers.
            btnContinue.setVisibility(View.GONE);
        } else
        {
            btnContinue.setVisibility(View.VISIBLE);
        }
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (saveBorrower())
                {
                    ToastHelper.show(BorrowerEditor.this, getResources().getString(
                            R.string.cmn_editor_continue_after_save));
                    EditText etName = (EditText) findViewById(R.id.edittext_name);
                    // The field is cleared only after a successful save. A rejected name stays in
                    // place so it can be corrected.
                    etName.setText("");
                }
            }
        });
    }

    /**
     * Returns false without touching storage when the name is empty or already taken. Otherwise it
     * writes the record and returns true.
     */
    private Boolean saveBorrower()
    {
        Boolean saved = false;
        EditText etName = (EditText) findViewById(R.id.edittext_name);
        String name = etName.getText().toString();

        // Only an empty string is rejected. A name of spaces has a length above zero and passes
        // this check.
        if (name.length() == 0)
        {
            ToastHelper.show(this, getResources().getString(
                    R.string.borrower_editor_name_required));
            return saved;
        } else
        {
            // borrowerId goes in as the third argument: the edited borrower's id, or null when
            // adding.
            if (Borrower.existByName(this, name, borrowerId))
            {
                ToastHelper.show(this, getResources().getString(
                        R.string.borrower_editor_name_exists));
                return saved;
            }
        }

        Borrower borrower;
        if (isEditing)
        {
            // The borrower is loaded again by id at save time rather than kept from onCreate.
            borrower = Borrower.getById(this, borrowerId);
        } else
        {
            borrower = new Borrower(this);
        }

        borrower.setName(etName.getText().toString());
        if (isEditing)
        {
            borrower.update();
        } else
        {
            borrower.create();
        }
        saved = true;
        return saved;
    }
}
