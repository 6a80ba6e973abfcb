/*
 * Turns an edit field into an amount entry driven by an on-screen calculator instead of the soft
 * keyboard. init inflates a SlidingDrawer of keys, adds it over the hosting activity's content and
 * wires each key to one of the inner listeners. Focus or a click on the field opens the drawer;
 * OK, the back key or a touch on the drawer itself closes it. The listeners share temp, temp2,
 * operat, isOperat and isNum: digits build temp, an operator moves temp into temp2 or folds both
 * into a running total, and equals writes the rounded result back into temp and the field.
 */
package com.welrotia.jucaihu.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import com.welrotia.jucaihu.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * <p>
 * A virtual calculator edit text component
 * </p>
 * 
 * @className AmountEditText.java
 */
public class AmountEditText extends EditText {

    /**
     * Keys of the inflated drawer, found by findView; setListener dereferences them, so findView
     * must run first.
     */
    private Button b0;
    private Button b1;
    private Button b2;
    private Button b3;
    private Button b4;
    private Button b5;
    private Button b6;
    private Button b7;
    private Button b8;
    private Button b9;
    private Button b_c;
    private Button b_equal;
    private Button b_ok;
    private Button b_subtract;
    private Button b_add;
    private Button b_dot;
    /**
     * Root of the inflated calculator layout, which must be a SlidingDrawer for the cast in init
     * to succeed.
     */
    SlidingDrawer slidingDrawer;
    /**
     * Set by a click or by gaining focus and cleared by a touch on the drawer; the delayed close
     * in init only happens if it is still false after 500 ms.
     */
    boolean shouldOpen = true;

    // 常量： 加法、减法、乘法、除法
    final int ADD = 1;
    final int SUB = 2;
    final int MUL = 3;
    final int DIV = 4;

    // 记录状态： 当前运算符，0 表示无
    int operat = 0;

    // 记录状态： 是否按过运算符
    boolean isOperat = false;

    // 记录状态： 是否按过数字
    boolean isNum = false;

    // 第1个值
    String temp = "";

    // 第2个值
    String temp2 = "";

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AmountEditText(Context context) {
        super(context);
        init(context);
    }

    /**
     * Clears the calculator state so the next digit starts a new number and no operator is
     * pending; the text in the field is left as it is.
     */
    public void reset() {
        // 记录状态： 当前运算符
        operat = 0;
        // 记录状态： 是否按过运算符
        isOperat = false;
        // 记录状态： 是否按过数字
        isNum = false;
        // 第1个值
        temp = "";
        // 第2个值
        temp2 = "";
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus acts: the soft keyboard is hidden, since the drawer replaces it, and
        // the drawer opens.
        if (focused) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            System.err.println("focused");
            // Re-arming the flag stops a close already scheduled by a drawer touch from hiding the
            // drawer just opened.
            shouldOpen = true;
            slidingDrawer.open();

        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Runs from every constructor. TYPE_NULL keeps the soft keyboard from appearing for this
     * field. The context must be an Activity, or the cast below fails.
     */
    void init(Context context) {
        setInputType(InputType.TYPE_NULL);
        // Inflated with no parent; the drawer joins the window only once the posted runnable adds
        // it to the activity.
        View viewList = LayoutInflater.from(getContext()).inflate(R.layout.cmn_amount_edit_text_calculator, null);
        findView(viewList);
        setListener();
        slidingDrawer = (SlidingDrawer) viewList;
        final Activity activity = (Activity) getContext();
        // The drawer is added from a runnable posted by this field rather than here, so the
        // activity content changes once the field is attached, not while it is still being built.
        // The drawer's own queue would never run, as the drawer is not attached yet.
        post(new Runnable() {

            @Override
            public void run() {
                activity.addContentView(slidingDrawer, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shouldOpen = true;
                System.err.println("click");
                slidingDrawer.open();

            }
        });
        // A touch that reaches the drawer's own listener marks it for closing and checks again
        // after 500 ms, so a click on the field within that window keeps it open.
        slidingDrawer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shouldOpen = false;
                slidingDrawer.postDelayed(new Runnable() {
                    public void run() {
                        if (!shouldOpen) {
                            slidingDrawer.close();
                        }
                    }
                }, 500);

                // Returning false leaves the touch unconsumed, so the drawer still handles it as
                // usual.
                return false;
            }
        });
    }

    /**
     * An id missing from the layout leaves its field null, and setListener then fails on it.
     */
    public void findView(View view) {

        b1 = (Button) view.findViewById(R.id.b1);
        b2 = (Button) view.findViewById(R.id.b2);
        b3 = (Button) view.findViewById(R.id.b3);
        b4 = (Button) view.findViewById(R.id.b4);
        b5 = (Button) view.findViewById(R.id.b5);
        b6 = (Button) view.findViewById(R.id.b6);
        b7 = (Button) view.findViewById(R.id.b7);
        b8 = (Button) view.findViewById(R.id.b8);
        b9 = (Button) view.findViewById(R.id.b9);
        b0 = (Button) view.findViewById(R.id.b0);
        b_dot = (Button) view.findViewById(R.id.b_dot);
        b_add = (Button) view.findViewById(R.id.b_add);
        b_subtract = (Button) view.findViewById(R.id.b_subtract);
        b_equal = (Button) view.findViewById(R.id.b_equal);
        b_c = (Button) view.findViewById(R.id.b_c);
        b_ok = (Button) view.findViewById(R.id.b_ok);
    }

    /**
     * Digits and the point share NumClickListener, which tells them apart by view id; plus and
     * minus share OperatClickListener; OK only closes the drawer and leaves the value in the
     * field.
     */
    public void setListener() {
        b1.setOnClickListener(new NumClickListener());
        b2.setOnClickListener(new NumClickListener());
        b3.setOnClickListener(new NumClickListener());
        b4.setOnClickListener(new NumClickListener());
        b5.setOnClickListener(new NumClickListener());
        b6.setOnClickListener(new NumClickListener());
        b7.setOnClickListener(new NumClickListener());
        b8.setOnClickListener(new NumClickListener());
        b9.setOnClickListener(new NumClickListener());
        b0.setOnClickListener(new NumClickListener());
        b_dot.setOnClickListener(new NumClickListener());
        b_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                slidingDrawer.close();
            }
        });
        b_add.setOnClickListener(new OperatClickListener());
        b_subtract.setOnClickListener(new OperatClickListener());
        b_equal.setOnClickListener(new EqualClickListener());
        b_c.setOnClickListener(new CleanClickListener());
    }

    /**
     * Appends the pressed key to temp and shows it. When isNum is false the key starts a new
     * number: after an operator or equals temp is emptied first, so 5, +, 3 shows 3 rather than
     * 53.
     */
    class NumClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            if (!isNum) {
                temp = "";
                isNum = true;
            }

            switch (v.getId()) {
                case R.id.b1:
                    temp += "1";
                    break;
                case R.id.b2:
                    temp += "2";
                    break;
                case R.id.b3:
                    temp += "3";
                    break;
                case R.id.b4:
                    temp += "4";
                    break;
                case R.id.b5:
                    temp += "5";
                    break;
                case R.id.b6:
                    temp += "6";
                    break;
                case R.id.b7:
                    temp += "7";
                    break;
                case R.id.b8:
                    temp += "8";
                    break;
                case R.id.b9:
                    temp += "9";
                    break;
                case R.id.b0:
                    temp += "0";
                    break;
                case R.id.b_dot:
                    // A leading point becomes 0. and a second point is ignored, so 1, ., 5, .
                    // stays 1.5.
                    if (temp.equals("")) {
                        temp = "0.";
                    } else if (!temp.contains(".")) {
                        temp += ".";
                    }
                    break;
                default:
                    break;
            }
            setText(temp);
            setSelection(temp.length());
        }

    }

    /**
     * Applies the pending operator with temp2 as the left operand and temp as the right, so minus
     * gives temp2 - temp. With no operator pending, as on a second press of equals, no case
     * matches and temp is only reformatted.
     */
    class EqualClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            // Nothing happens until an operator has copied a first operand into temp2, nor while
            // the number being typed is cleared to nothing. If equals follows the operator
            // directly, temp still equals temp2, so 9 + = gives 18.
            if (!temp2.equals("") && !temp.equals("")) {
                double a = Double.parseDouble(temp);
                double b = Double.parseDouble(temp2);
                switch (operat) {
                    case ADD:
                        a += b;
                        break;
                    case SUB:
                        a = b - a;
                        break;
                    case MUL:
                        a *= b;
                        break;
                    case DIV:
                        a = b / a;
                        break;
                }
                /*
                 * 处理格式和四舍五入，避免出现123.0000000001这种结果
                 */
                // In US form whatever the device's locale, so the point stays a point.
                NumberFormat f = NumberFormat.getInstance(Locale.US);
                // Example: 0.1 + 0.2 is 0.30000000000000004 as a double and is shown as 0.3.
                f.setMaximumFractionDigits(2);
                // 结果会再次被 Double.parseDouble 解析，不能带千位分隔符
                f.setGroupingUsed(false);
                String d = f.format(a);
                setText(d);
                temp = d;
                // 初始化运算符，以及与下次运算操作有限的参数
                operat = 0;
                isOperat = false;
                // With isNum false the next digit replaces the result instead of extending it,
                // while a following operator still takes it as the first operand.
                isNum = false;
            }
        }

    }

    /**
     * Either starts an operation or, when a number has been typed since the last operator, folds
     * it into the running total in temp2. Example: 5, +, 3, - puts 5 + 3 into temp2, shows 8.0 and
     * leaves minus pending; then 2 and equals show 6.
     */
    class OperatClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // 如果已经按过运算符和数字，就触发计算动作 (unless either operand was cleared to nothing)
            if (isOperat && isNum && !temp.equals("") && !temp2.equals("")) {
                double a = Double.parseDouble(temp);
                double b = Double.parseDouble(temp2);
                switch (operat) {
                    case ADD:
                        a += b;
                        break;
                    case SUB:
                        a = b - a;
                        break;
                    case MUL:
                        a *= b;
                        break;
                    case DIV:
                        a = b / a;
                        break;
                }
                switch (v.getId()) {
                    case R.id.b_add:
                        operat = ADD;
                        break;
                    case R.id.b_subtract:
                        operat = SUB;
                        break;
                }
                // Double.toString keeps the running total unrounded, such as 8.0, until equals
                // formats it.
                String d = Double.toString(a);
                setText(d);
                setSelection(d.length());
                // isOperat stays true, so the block below is skipped on this press.
                temp2 = d;
                isNum = false;
                // 3次或更多次按运算符，实际上只取了第一个运算符
            }
            // First operator after a number or a result: the shown value becomes the left operand.
            if (!isOperat) {
                switch (v.getId()) {
                    case R.id.b_add:
                        operat = ADD;
                        break;
                    case R.id.b_subtract:
                        operat = SUB;
                        break;
                }
                temp2 = temp;
                isOperat = true;
                isNum = false;
            }
        }

    }

    /**
     * Deletes the last character of temp and shows the rest. A value of one or two characters
     * starting with a minus sign is cleared at once, so -5 becomes empty, while 12 becomes 1.
     * isNum and the operator state are untouched, so the next digit keeps extending the same
     * number.
     */
    class CleanClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (temp.length() > 2) {
                temp = temp.substring(0, temp.length() - 1);
                setText(temp);
            } else if (temp.length() > 0) {
                Character cha = temp.charAt(0);
                if (cha.equals('-')) {
                    temp = "";
                    setText(temp);
                } else {
                    temp = temp.substring(0, temp.length() - 1);
                    setText(temp);
                }
            }
            setSelection(temp.length());
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes an open drawer and is consumed; otherwise it is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingDrawer.isOpened()) {
            slidingDrawer.close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
