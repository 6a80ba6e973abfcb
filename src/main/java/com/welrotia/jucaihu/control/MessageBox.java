/*
 * Wraps a styled dialog whose layout has a title, a content container and an OK/Cancel button bar,
 * sized to nine tenths of the screen width. Each show method sets the title, appends its own views
 * to the container and then shows the dialog. Alerts keep only OK, confirms keep both buttons, and
 * progress or custom-content displays hide the bar. Listeners from setOKClick and setCancelClick
 * are read when a button is pressed, and the handlers run them before dismissing. Content is
 * appended, not replaced, so reusing one instance stacks views from earlier calls.
 */
package com.welrotia.jucaihu.control;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrotia.jucaihu.R;

public class MessageBox extends Dialog{
	Context context;
	LinearLayout llContent;
	TextView tvTitle,tvContent;
	Button btnOK,btnCancel;
	LinearLayout llBtnBar;
	View.OnClickListener okBtnListener,cancelBtnListener;
	
	public MessageBox(Context context) {
		super(context,R.style.dialog);
		this.context=context;
		View view= LayoutInflater.from(context).inflate(R.layout.cmn_dialog,null);
		setContentView(view);
		llContent=(LinearLayout)view.findViewById(R.id.ll_content);
		tvTitle=(TextView)view.findViewById(R.id.tv_title);
		btnOK=(Button)view.findViewById(R.id.btn_ok);
		btnCancel=(Button)view.findViewById(R.id.btn_cancel);
		llBtnBar=(LinearLayout)view.findViewById(R.id.ll_btn_bar);
		
		//set the dialog window's width
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		getWindow().setAttributes(p);     //设置生效
	}
	
	public void showAlert(String title,String content){
		Log.e("SyNC", content);
		addContent(content);
		showAlert(title);
	}

	/**
	 * Both arguments are string resource ids, resolved through the context given to the
	 * constructor.
	 */
	public void showAlert(int sTitle,int sContent){
		String title = context.getResources().getString(sTitle);
		String content = context.getResources().getString(sContent);
		addContent(content);
		showAlert(title);
	}

	/**
	 * The view goes into the content container as given; a second call on the same dialog adds a
	 * second view.
	 */
	public void showAlert(String title,View view){
		llContent.addView(view);
		showAlert(title);
	}
	
	public void showContent(String title,View view){
		
		llContent.addView(view);
		tvTitle.setText(title);
		llBtnBar.setVisibility(View.GONE);
		show();
	}
	
	/**
	 * Stores the new text view in tvContent, which setContent later writes to; past ten lines the
	 * text scrolls inside the dialog.
	 */
	void addContent(String sContent){
		tvContent=new TextView(context);
		tvContent.setTextAppearance(context, R.style.dialog_content_text);
		tvContent.setSingleLine(false);
		tvContent.setTextSize(20);
		tvContent.setText(sContent);
		tvContent.setMaxLines(10);
		tvContent.setVerticalScrollBarEnabled(true);
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		llContent.addView(tvContent);
	}
	
	/**
	 * Works only after addContent or showProgress has created tvContent, and changes the most
	 * recently created one.
	 */
	public void setContent(String sContent){
		tvContent.setText(sContent);
	}
	
	/**
	 * Cancel is hidden because an alert offers only OK.
	 */
	void showAlert(String title){
		btnCancel.setVisibility(View.GONE);

		tvTitle.setText(title);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(okBtnListener!=null)
					okBtnListener.onClick(v);
				dismiss();
			}
		});
		// BadTokenException is thrown when the context's window can no longer host a dialog, for
		// example after its activity has finished; it is swallowed, so the call returns without
		// showing anything.
		try{
			show();
		}
		catch(WindowManager.BadTokenException ex){
			
		}

	}
	
	/**
	 * Shows a spinner above the prompt with the button bar hidden, so no button closes it;
	 * setContent can update the prompt meanwhile.
	 */
	public void showProgress(String title,String prompt){
		tvTitle.setText(title);
		llBtnBar.setVisibility(View.GONE);
		ProgressBar pbProgress = new ProgressBar(context);
		llContent.addView(pbProgress);
		
		tvContent=new TextView(context);
		tvContent.setTextAppearance(context, R.style.dialog_content_text);
		tvContent.setSingleLine(false);
		tvContent.setText(prompt);
		tvContent.setPadding(10, 0, 10, 0);
		llContent.addView(tvContent);
		try{
			show();
		}
		catch(WindowManager.BadTokenException ex){
			
		}

	}
	
	/**
	 * Read at click time, so it may be set before or after the dialog is shown.
	 */
	public void setOKClick(View.OnClickListener okclick){
		okBtnListener=okclick;
	}
	
	public void setCancelClick(View.OnClickListener cancelclick){
		cancelBtnListener=cancelclick;
	}
	
	/**
	 * Both buttons get handlers that run the stored listener, if any, and then dismiss.
	 */
	public void showConfirm(String title,String text){
		tvTitle.setText(title);
		addContent(text);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(okBtnListener!=null)
					okBtnListener.onClick(v);
				dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelBtnListener!=null)
					cancelBtnListener.onClick(v);
				dismiss();
			}
		});
		show();
	}
}
