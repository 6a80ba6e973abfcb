/*
 * Shows the user's bills in a scrolling list and lets the user narrow it with one filter condition
 * at a time. The condition field holds a string such as " kind='X'" or " date>='S' and date<='E'".
 * Each menu choice, dialog or the BillFilter result builds that string and then calls
 * changeCondtion followed by refreshData, so the adapter has the new condition before it reloads.
 * Tapping a row opens a read-only detail dialog, a long press offers edit or delete, and reaching
 * the end of the list asks the adapter for more items.
 */
package com.welrotia.jucaihu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrotia.jucaihu.control.BillListAdapter;
import com.welrotia.jucaihu.control.MessageBox;
import com.welrotia.jucaihu.helper.BillListHelper;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.helper.LoginHelper;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.helper.ToastHelper;
import com.welrotia.jucaihu.model.Account;
import com.welrotia.jucaihu.model.Bill;
import com.welrotia.jucaihu.model.Borrower;
import com.welrotia.jucaihu.model.Category;
import com.welrotia.jucaihu.model.Member;

import java.util.Calendar;
import java.util.Date;

public class BillList extends Activity
{
    /**
     * Supplies the rows; it receives the filter through setCondition and reloads in refreshData.
     */
    BillListAdapter adapter;
    ListView lvBillList;
    BillListHelper billListHelper;
    /**
     * Current filter string handed to the adapter. It stays null when the launching intent carries
     * no "condition" extra, and it becomes "" when the user clears the date filter.
     */
    String condition;
    /**
     * Start and end of the last chosen range. They are kept as fields so the start picker's
     * callback can hand startDate to the end picker's callback, which builds the range condition.
     */
    String startDate;
    String endDate;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bill_list);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.getString("condition") != null)
            {
                this.condition = bundle.getString("condition");
            }
        }

        // Show the list usage tip only for the first two visits
        String settingId = "bill_list_tip_count";
        // The counter in "bill_list_tip_count" goes 0, then 1, then 2. The tip shows while it is 0
        // or 1, and at 2 it stops, so two showings in total.
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        if (setting.getInt(settingId, 0) < 2)
        {
            ToastHelper.show(this, getResources().getString(
                    R.string.cmn_list_tips));
            SharedPreferences.Editor edit = setting.edit();
            edit.putInt(settingId, setting.getInt(settingId, 0) + 1);
            edit.commit();
        }

        lvBillList = (ListView) findViewById(R.id.lv_bill_list);
        adapter = new BillListAdapter(this);
        lvBillList.setAdapter(adapter);

        // Only passes the starting condition to the adapter; this method makes no refreshData
        // call.
        changeCondtion(condition);

        lvBillList.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                // Load more items once the end of the list is reached
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                {
                    adapter.showItems();
                }
            }

        });

        // Registering the list makes a long press on a row call onCreateContextMenu, and a choice
        // there goes to onContextItemSelected.
        this.registerForContextMenu(lvBillList);

        Button btnAdd = (Button) findViewById(R.id.btn_new);
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(BillList.this, BillEditor.class);
                BillList.this.startActivity(intent);
            }
        });

        lvBillList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Reads the row through the parent's adapter, which is the same BillListAdapter
                // set above.
                Bill bill = (Bill) parent.getAdapter().getItem(position);

                LayoutInflater inflater = LayoutInflater.from(BillList.this);
                // The detail layout is inflated fresh on each tap, so no values carry over from a
                // previously shown bill.
                View v = inflater.inflate(R.layout.act_bill_list_bill_view,
                        null);

                TextView tvKind, tvDate, tvTitle, tvAmount, tvAccount, tvCategory, tvToAccount, tvBorrower, tvMember, tvDescription;
                tvKind = (TextView) v.findViewById(R.id.tv_kind);
                tvDate = (TextView) v.findViewById(R.id.tv_date);
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
                tvAmount = (TextView) v.findViewById(R.id.tv_amount);
                tvAccount = (TextView) v.findViewById(R.id.tv_account);
                tvCategory = (TextView) v.findViewById(R.id.tv_category);
                tvToAccount = (TextView) v.findViewById(R.id.tv_to_account);
                tvBorrower = (TextView) v.findViewById(R.id.tv_borrower);
                tvMember = (TextView) v.findViewById(R.id.tv_member);
                tvDescription = (TextView) v.findViewById(R.id.tv_description);

                tvKind.setText(Bill.getKindTextByValue(BillList.this,
                        bill.getKind()));
                tvDate.setText(bill.getDate());
                tvTitle.setText(bill.getTitle());
                // Shows the absolute value, so a negative stored amount appears without its sign;
                // the kind text above conveys the direction.
                tvAmount.setText(NumberHelper.formatDecimal(Math.abs(bill
                        .getAmount())));
                // Each optional link is set only when present. Otherwise the field keeps whatever
                // text the layout gives it, and its row is usually hidden by the kind checks
                // below.
                if (bill.getAccount() != null)
                {
                    tvAccount.setText(bill.getAccount().getName());
                }
                if (bill.getCategory() != null)
                {
                    tvCategory.setText(bill.getCategory().getName());
                }
                if (bill.getToAccount() != null)
                {
                    tvToAccount.setText(bill.getToAccount().getName());
                }
                if (bill.getBorrower() != null)
                {
                    tvBorrower.setText(bill.getBorrower().getName());
                }
                if (bill.getMember() != null)
                {
                    tvMember.setText(bill.getMember().getName());
                }
                tvDescription.setText(bill.getDescription());

                String kind = bill.getKind();
                SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
                // The title row is hidden unless the user enabled it, while the member row
                // defaults to shown. This mirrors the two setting defaults false and true.
                boolean enableBillTitle = setting.getBoolean(
                        "enable_bill_title", false);
                boolean enableBillMember = setting.getBoolean(
                        "enable_bill_member", true);

                TableRow trTitle = (TableRow) v.findViewById(R.id.tr_title);
                TableRow trCategory = (TableRow) v.findViewById(R.id.tr_category);
                TableRow trToAccount = (TableRow) v.findViewById(R.id.tr_to_account);
                TableRow trBorrowers = (TableRow) v.findViewById(R.id.tr_borrower);
                TableRow trMember = (TableRow) v.findViewById(R.id.tr_member);
                if (enableBillTitle)
                {
                    trTitle.setVisibility(View.VISIBLE);
                } else
                {
                    trTitle.setVisibility(View.GONE);
                }

                // Show only the rows relevant to the bill kind
                if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME))
                {
                    trCategory.setVisibility(View.VISIBLE);
                    trToAccount.setVisibility(View.GONE);
                    trBorrowers.setVisibility(View.GONE);
                    if (enableBillMember)
                    {
                        trMember.setVisibility(View.VISIBLE);
                    } else
                    {
                        trMember.setVisibility(View.GONE);
                    }
                } else if (kind.equals(Bill.TRANSFER))
                {
                    trCategory.setVisibility(View.GONE);
                    trToAccount.setVisibility(View.VISIBLE);
                    trBorrowers.setVisibility(View.GONE);
                    trMember.setVisibility(View.GONE);
                } else if (kind.equals(Bill.LEND) || kind.equals(Bill.BORROW)
                        || kind.equals(Bill.REFUND) || kind.equals(Bill.REPAY))
                {
                    trCategory.setVisibility(View.GONE);
                    trToAccount.setVisibility(View.GONE);
                    trBorrowers.setVisibility(View.VISIBLE);
                    trMember.setVisibility(View.GONE);
                }

                MessageBox msgbox = new MessageBox(BillList.this);
                msgbox.showAlert(
                        getResources().getString(R.string.cmn_dialog_title_detail), v);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, not only on first launch, so the login check
        // repeats after any other screen or app.
        LoginHelper.getInstance(this).checkLogin();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // When opened from a shortcut, going back leads to the main screen
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null)
            {
                // When opened from a shortcut there is no Main below in the back stack. Main is
                // started explicitly, this screen finishes, and returning true consumes the key so
                // the default back handling does not run as well.
                if (bundle.getBoolean("shortcut", false))
                {
                    Intent intent = new Intent(this, Main.class);
                    this.startActivity(intent);
                    this.finish();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onRestart()
    {
        super.onRestart();
        // onRestart runs after the activity was stopped, for instance on return from BillEditor.
        // The current condition is reapplied and the data reloaded so edits or new bills show up.
        changeCondtion(condition);
        refreshData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(getResources().getString(R.string.cmn_action_title));
        // Item ids 0 and 1 are the values that onContextItemSelected switches on, so the two must
        // stay in step.
        menu.add(0, 0, 0, getResources().getString(R.string.cmn_action_edit));
        menu.add(0, 1, 0, getResources().getString(R.string.cmn_action_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The position from the long-press info indexes the same adapter that fills the list.
        final Bill bill = (Bill) adapter.getItem(adapterContextMenuInfo.position);

        switch (item.getItemId())
        {
        case 0:
        {
            Intent intent = new Intent(BillList.this, BillEditor.class);
            Bundle bundle = new Bundle();
            // BillEditor receives the id under "billId". The add paths start it with no extras.
            bundle.putString("billId", bill.getId());
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
            break;
        case 1:
            // The bill is removed first and the list reloaded afterwards, so the deleted row
            // disappears from the view.
            bill.remove();
            ToastHelper.show(this, getResources().getString(
                    R.string.cmn_list_delete_successful));
            refreshData();
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        String[] menuItems = getResources().getStringArray(
                R.array.bill_list_menu_item);
        for (int i = 0; i < menuItems.length; i++)
        {
            // Each item id is its index in bill_list_menu_item. The case numbers in
            // onOptionsItemSelected therefore depend on the order of that string array.
            menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // ret stays true for every item, including the default branch, which calls super and
        // ignores its result.
        boolean ret = true;
        switch (item.getItemId())
        {
        case 0:
        {
            Intent intent = new Intent(this, BillEditor.class);
            this.startActivity(intent);
        }
            break;
        case 1:
        {
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.bill_list_dialog_title_choose))
                    .setItems(R.array.bill_list_date_filter,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    switch (which)
                                    {
                                    case 0:
                                    {
                                        // An empty condition string is passed to the adapter in
                                        // place of any earlier filter.
                                        condition = "";
                                        changeCondtion(condition);
                                        refreshData();
                                    }
                                        break;
                                    case 1:
                                    {
                                        // Pick a start date, then an end date
                                        Calendar d = Calendar.getInstance();
                                        // The start picker opens on today's year, month and day.
                                        Date myDate = new Date();
                                        d.setTime(myDate);
                                        int year = d.get(Calendar.YEAR);
                                        int month = d.get(Calendar.MONTH);
                                        int day = d.get(Calendar.DAY_OF_MONTH);
                                        DatePickerDialog dpStartDate;
                                        dpStartDate = new DatePickerDialog(
                                                BillList.this,
                                                new DatePickerDialog.OnDateSetListener()
                                                {
                                                    @Override
                                                    public void onDateSet(
                                                            DatePicker view,
                                                            int year,
                                                            int monthOfYear,
                                                            int dayOfMonth)
                                                    {
                                                        Date date = new Date();
                                                        date.setDate(1); // so a 31st today does not roll a shorter month over
                                                        // Date stores years as an offset from 1900, so a
                                                        // picked year Y becomes Y - 1900. monthOfYear from
                                                        // the picker is zero-based, as Date.setMonth
                                                        // expects.
                                                        date.setYear(year - 1900);
                                                        date.setMonth(monthOfYear);
                                                        date.setDate(dayOfMonth);
                                                        // The start is stored in the field before the end
                                                        // picker opens, because the end callback reads it
                                                        // from there.
                                                        startDate = DateHelper.formatDate(date);

                                                        Calendar d = Calendar
                                                                .getInstance();
                                                        Date myDate = new Date();
                                                        d.setTime(myDate);
                                                        int currentYear = d
                                                                .get(Calendar.YEAR);
                                                        int currentMonth = d
                                                                .get(Calendar.MONTH);
                                                        int currentDay = d
                                                                .get(Calendar.DAY_OF_MONTH);
                                                        DatePickerDialog dpEndDate;
                                                        dpEndDate = new DatePickerDialog(
                                                                BillList.this,
                                                                new DatePickerDialog.OnDateSetListener()
                                                                {
                                                                    @Override
                                                                    public void onDateSet(
                                                                            DatePicker view,
                                                                            int year,
                                                                            int monthOfYear,
                                                                            int dayOfMonth)
                                                                    {
                                                                        // Same conversion as for the start date, with the
                                                                        // day set to 1 first for the same reason.
                                                                        Date date = new Date();
                                                                        date.setDate(1); // so a 31st today does not roll a shorter month over
                                                                        date.setYear(year - 1900);
                                                                        date.setMonth(monthOfYear);
                                                                        date.setDate(dayOfMonth);
                                                                        endDate = DateHelper.formatDate(date);
                                                                        // Both ends use >= and <=, so bills on the picked
                                                                        // start and end days are included. With formatted
                                                                        // dates S and E the condition reads " date>='S' and
                                                                        // date<='E'".
                                                                        condition = " date>='"
                                                                                + startDate
                                                                                + "' and date<='"
                                                                                + endDate
                                                                                + "'";
                                                                        changeCondtion(condition);
                                                                        refreshData();
                                                                    }
                                                                }, currentYear, currentMonth,
                                                                currentDay);
                                                        dpEndDate
                                                                .setTitle(getResources()
                                                                        .getString(
                                                                                R.string.bill_list_dialog_title_date_to));
                                                        // Only the end picker's callback applies the range.
                                                        // Cancelling this second dialog leaves the old
                                                        // condition and the old list in place.
                                                        dpEndDate.show();
                                                    }
                                                }, year, month, day);
                                        dpStartDate
                                                .setTitle(getResources()
                                                        .getString(
                                                                R.string.bill_list_dialog_title_date_from));
                                        dpStartDate.show();
                                    }
                                        break;
                                    case 2:
                                    {
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(new Date(System
                                                .currentTimeMillis()));
                                        // On a Sunday both offsets passed to getDateOfLastWeekday
                                        // are one lower (-2 and -1 instead of -1 and 0). The
                                        // choice of Monday and Sunday as the ends stays the same.
                                        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                                        {
                                            startDate = DateHelper
                                                    .getDateOfLastWeekday(-2, Calendar.MONDAY);
                                            endDate = DateHelper
                                                    .getDateOfLastWeekday(-1, Calendar.SUNDAY);
                                        } else
                                        {
                                            startDate = DateHelper
                                                    .getDateOfLastWeekday(-1, Calendar.MONDAY);
                                            endDate = DateHelper
                                                    .getDateOfLastWeekday(0, Calendar.SUNDAY);
                                        }
                                        condition = " date>='" + startDate
                                                + "' and date<='" + endDate
                                                + "'";
                                        changeCondtion(condition);
                                        refreshData();
                                    }
                                        break;
                                    case 3:
                                    {
                                        // Filters on the month column by the value that
                                        // DateHelper.getMonth returns for an offset of -1.
                                        String month = DateHelper.getMonth(-1);
                                        condition = " month='" + month + "'";
                                        changeCondtion(condition);
                                        refreshData();
                                    }
                                        break;
                                    }
                                }
                            }).show();
        }
            break;

        case 2:
        {
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.bill_list_dialog_title_choose))
                    .setItems(R.array.bill_kind_texts,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // The index of the tapped display text picks the value at the
                                    // same index in bill_kind_values. bill_kind_texts and
                                    // bill_kind_values must therefore list the kinds in the same
                                    // order and have the same length.
                                    String kind = getResources()
                                            .getStringArray(
                                                    R.array.bill_kind_values)[which];
                                    condition = " kind='" + kind + "'";
                                    changeCondtion(condition);
                                    refreshData();
                                }

                            }).show();
        }
            break;

        case 3:
        {
            // Account.getAll is called again on each step, and again in the click handler. The
            // tapped index only maps to the right account if the list keeps the same order between
            // building the names and the click.
            String[] accountNames = new String[Account.getAll(this).size()];
            for (int i = 0; i < Account.getAll(this).size(); i++)
            {
                Account account = Account.getAll(this).get(i);
                accountNames[i] = account.getName();
            }
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.bill_list_dialog_title_choose))
                    .setItems(accountNames,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Account account = Account.getAll(
                                            BillList.this).get(which);
                                    // Matches the account on either side, so transfers into it
                                    // (to_account_id) appear along with bills drawn from it. The
                                    // parentheses keep the two alternatives together as one
                                    // condition.
                                    condition = " (account_id='"
                                            + account.getId()
                                            + "' or to_account_id='"
                                            + account.getId() + "')";
                                    changeCondtion(condition);
                                    refreshData();
                                }

                            }).show();
        }
            break;

        case 4:
        {
            // Names are gathered by index so that which in the click handler selects
            // Category.getAll(...).get(which), the same entry that was shown.
            String[] categoryNames = new String[Category.getAll(this).size()];
            for (int i = 0; i < Category.getAll(this).size(); i++)
            {
                Category category = Category.getAll(this).get(i);
                categoryNames[i] = category.getName();
            }
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.bill_list_dialog_title_choose))
                    .setItems(categoryNames,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Category category = Category.getAll(
                                            BillList.this).get(which);
                                    condition = " category_id='"
                                            + category.getId() + "'";
                                    changeCondtion(condition);
                                    refreshData();
                                }
                            }).show();
        }
            break;

        case 5:
        {
            // Builds the borrower choices in getAll order. The click handler relies on that same
            // order to turn the tapped index back into a borrower id.
            String[] borrowerNames = new String[Borrower.getAll(this).size()];
            for (int i = 0; i < Borrower.getAll(this).size(); i++)
            {
                Borrower borrower = Borrower.getAll(this).get(i);
                borrowerNames[i] = borrower.getName();
            }
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.bill_list_dialog_title_choose))
                    .setItems(borrowerNames,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Borrower borrower = Borrower.getAll(
                                            BillList.this).get(which);
                                    condition = " borrower_id='"
                                            + borrower.getId() + "'";
                                    changeCondtion(condition);
                                    refreshData();
                                }
                            }).show();
        }
            break;

        case 6:
        {
            // As with borrowers, the tapped index is mapped back through Member.getAll, so the
            // order must not change while the dialog is open.
            String[] memberNames = new String[Member.getAll(this).size()];
            for (int i = 0; i < Member.getAll(this).size(); i++)
            {
                Member member = Member.getAll(this).get(i);
                memberNames[i] = member.getName();
            }
            new AlertDialog.Builder(this)
                    .setTitle(
                            getResources().getString(
                                    R.string.bill_list_dialog_title_choose))
                    .setItems(memberNames,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    Member member = Member.getAll(BillList.this)
                                            .get(which);
                                    condition = " member_id='" + member.getId()
                                            + "'";
                                    changeCondtion(condition);
                                    refreshData();
                                }
                            }).show();
        }
            break;

        case 7:
        {
            Intent intent = new Intent(this, BillFilter.class);
            // Request code 1 is passed, but onActivityResult only looks at the result code.
            startActivityForResult(intent, 1);
        }
            break;

        default:
            super.onOptionsItemSelected(item);
        }
        return ret;
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent)
    {
        switch (resultCode)
        {
        case RESULT_OK:
        {
            // On RESULT_OK the filter screen's "condition" extra replaces the current filter
            // outright instead of being combined with it. Any other result leaves the list
            // unchanged.
            this.condition = intent.getExtras().getString("condition");
            changeCondtion(condition);
            refreshData();
            Log.e("g", this.condition);
        }break;
        
        default:
            break;
        }
    }

    /**
     * The adapter reloads using whatever condition it was last given, and then the ListView is
     * told to redraw.
     */
    void refreshData()
    {
        adapter.loadData();
        adapter.notifyDataSetChanged();
    }

    private void changeCondtion(String condition)
    {
        adapter.setCondition(condition);
    }
}
