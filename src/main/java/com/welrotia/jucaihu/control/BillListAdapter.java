/*
 * Supplies rows of bills matching a query condition to a list, a page at a time. setCondition
 * fixes the condition, counts the matches and loads the first page; each later showItems call
 * grows the shown range by pageSize and reloads the list until it covers the count. getView fills
 * a recycled row from the bill at its position and puts a date header, with that day's income and
 * expense totals, above the first row of each date.
 */
package com.welrotia.jucaihu.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotia.jucaihu.R;
import com.welrotia.jucaihu.helper.DateHelper;
import com.welrotia.jucaihu.helper.NumberHelper;
import com.welrotia.jucaihu.model.Bill;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {

    int count = 0;
    /**
     * How many rows are meant to be shown, kept between 0 and count by showItems.
     */
    int displaySize = 0;
    int pageSize = 40;
    /**
     * Pages requested so far; setCondition resets it to 0 before loading the first page.
     */
    int pageIndex = 1;
    String condition = "";
    float textSize = 0;

    private LayoutInflater inflater;
    List<Bill> billList;
    Context context;

    public BillListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        billList = new ArrayList<Bill>();
    }

    /**
     * Starts over for a new condition: counters are reset and the list emptied before the first
     * page is loaded.
     */
    public void setCondition(String condition) {
        this.condition = condition;
        count = Bill.getCountByCondition(context, condition);
        pageIndex = 0;
        displaySize = 0;
        billList.clear();
        // showItems notifies only when something matches, so an empty result is shown here.
        notifyDataSetChanged();
        showItems();
    }

    /**
     * Replaces the list wholesale rather than appending, passing pageIndex * pageSize, which is 80
     * once two pages have been requested.
     */
    public void loadData() {
        billList = Bill.getByCondition(context, condition, pageIndex * pageSize, 0);
    }

    /**
     * Example with count 90 and pageSize 40: successive calls raise displaySize to 40, 80 and then
     * 90, since 80 + 40 is not below 90, while pageIndex goes 1, 2, 3; later calls do nothing and
     * do not notify.
     */
    public void showItems() {
        if (displaySize < count) {
            if (displaySize + pageSize < count) {
                displaySize += pageSize;
            } else {
                displaySize = count;
            }
            pageIndex++;
            loadData();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return billList.size();
    }

    @Override
    public Object getItem(int position) {
        return billList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated only when none is offered for reuse; its child views are cached in a
     * ViewHolder kept as the tag, so later calls skip the lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.act_bill_list_item, null);
            holder.llHeader = (LinearLayout) convertView.findViewById(R.id.ll_header);
            holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_titile);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (textSize == 0) {
            textSize = holder.tvTitle.getTextSize();
        }

        // get bill info
        Bill bill = billList.get(position);

        // set icon
        if (bill.getKind().equals(Bill.EXPENSE)) {
            holder.tvIcon.setBackgroundColor(Color.RED);
        } else if (bill.getKind().equals(Bill.INCOME)) {
            holder.tvIcon.setBackgroundColor(Color.GREEN);
        } else if (bill.getKind().equals(Bill.TRANSFER)) {
            holder.tvIcon.setBackgroundColor(Color.GRAY);
        } else {
            holder.tvIcon.setBackgroundColor(Color.YELLOW);
        }

        // set header
        if (position == 0 || !billList.get(position - 1).getDate().equals(bill.getDate())) {
            // Shown on the first row and wherever the date differs from the row above, so only
            // bills of one date that sit next to each other share a header.
            holder.llHeader.setVisibility(View.VISIBLE);
            String date = bill.getDate(); // 获取日账单的日期
            double expenseSum = 0;
            double incomeSum = 0;
            // 统计当日支出和收入
            for (Bill oneBill : billList) {
                // Totals cover every loaded bill of that date wherever it sits, but no bill not
                // yet loaded; kinds other than expense and income add nothing.
                if (oneBill.getKind().equalsIgnoreCase(Bill.EXPENSE) && oneBill.getDate().equals(date)) {
                    expenseSum += oneBill.getAmount();
                } else if (oneBill.getKind().equalsIgnoreCase(Bill.INCOME) && oneBill.getDate().equals(date)) {
                    incomeSum += oneBill.getAmount();
                }
            }
            // 设置日账单的账目情况
            String summary = "";
            // Each part appears only when its total is nonzero and the separator only when both
            // are, so a day of transfers alone gets an empty summary.
            if (incomeSum != 0) {
                summary += context.getResources().getString(R.string.bill_list_adapter_summary_income) + NumberHelper.formatDecimal(incomeSum);
            }
            if (incomeSum != 0 && expenseSum != 0) {
                summary += ", ";
            }
            if (expenseSum != 0) {
                summary += context.getResources().getString(R.string.bill_list_adapter_summary_expense) + NumberHelper.formatDecimal(expenseSum);
            }
            holder.tvSummary.setText(summary);
        } else {
            holder.llHeader.setVisibility(View.GONE);
        }

        // set contents
        String billKind = bill.getKind(); // 获取帐面种类

        // 设置日期
        holder.tvDate.setText(bill.getDate() + " " + DateHelper.getWeekday(bill.getDate()));

        // Shown wherever a referenced record is null.
        String errorString = context.getResources().getString(R.string.cmn_error);

        // 设置主题
        String subject = "";
        // Expense and income show subcategory - category, transfer shows the target account, lend,
        // borrow, refund and repay show the borrower, and any other kind leaves the subject empty.
        if (billKind.equals(Bill.EXPENSE) || billKind.equals(Bill.INCOME)) {
            if (bill.getSubCategory() != null) {
                subject = bill.getSubCategory().getName();
            } else {
                subject = errorString;
            }
            if (bill.getCategory() != null) {
                subject += " - " + bill.getCategory().getName();
            } else {
                subject += " - " + errorString;
            }
        } else if (billKind.equals(Bill.TRANSFER)) {
            // 设置转帐账户
            if (bill.getToAccount() != null) {
                subject = bill.getToAccount().getName();
            } else {
                subject = errorString;
            }
        } else if (billKind.equals(Bill.LEND) || billKind.equals(Bill.BORROW) || billKind.equals(Bill.REFUND) || billKind.equals(Bill.REPAY)) {
            // 设置借款人
            if (bill.getBorrower() != null) {
                subject = bill.getBorrower().getName();
            } else {
                subject = errorString;
            }
        }
        holder.tvSubject.setText(subject);

        // 设置账户
        if (bill.getAccount() != null) {
            holder.tvAccount.setText(bill.getAccount().getName());
        } else {
            holder.tvAccount.setText(errorString);
        }

        // 设置金额
        holder.tvAmount.setText(NumberHelper.formatDecimal(bill.getAmount()));

        // 设置标题
        String titleDesc = "";
        // Title and a nonempty description are joined by a space; when both are absent or empty
        // the kind's text in brackets is shown, so the title is never blank.
        if (bill.getTitle() != null) {
            titleDesc = bill.getTitle();
        }
        if (bill.getDescription() != null && bill.getDescription().length() != 0) {
            if (titleDesc.length() > 0) {
                titleDesc += " " + bill.getDescription();
            } else {
                titleDesc = bill.getDescription();
            }
        }
        if (titleDesc.length() == 0) {
            titleDesc = "[" + Bill.getKindTextByValue(context, bill.getKind()) + "]";
        }
        holder.tvTitle.setText(titleDesc);

        return convertView;
    }

    public class ViewHolder {
        public LinearLayout llHeader;
        public TextView tvIcon;
        public TextView tvSummary;
        public TextView tvDate;
        public TextView tvSubject;
        public TextView tvAccount;
        public TextView tvTitle;
        public TextView tvAmount;
    }
}
