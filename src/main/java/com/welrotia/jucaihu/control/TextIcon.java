/*
 * Builds a clickable vertical widget that shows an icon above a text label, both taken from custom
 * XML attributes in its own namespace. The icon attribute must name a resource, and construction
 * fails without one; the text attribute may be a string resource or a literal. setText and setIcon
 * change the two parts after inflation.
 */
package com.welrotia.jucaihu.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextIcon extends LinearLayout{
		 private TextView mText;
		 private ImageView mIcon;
		 String namespace="http://www.jucaihu.com/";
		 public TextIcon(Context context,AttributeSet attrs)
		 {
			 super(context,attrs);
			 setOrientation(VERTICAL);
			 setGravity(Gravity.CENTER_HORIZONTAL);
			 mIcon=new ImageView(context);
			 // A missing attribute or a non-resource value gives the default 0, which the check
			 // below rejects with a RuntimeException.
			 int resourceid = attrs.getAttributeResourceValue(namespace, "icon", 0);
			 if (resourceid<=0) {
		            throw new RuntimeException("\u037c\ufffd\ufffd\ufffd\ufffd\u0534\u03aa\ufffd\ufffd");
		      }
		     Drawable drawable = getResources().getDrawable(resourceid);
		     mIcon.setImageDrawable(drawable);
		     mIcon.setPadding(5, 2, 5, 2);
			 addView(mIcon,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			 
			 String text;
			 resourceid=attrs.getAttributeResourceValue("http://www.jucaihu.com/", "text", 0);
			 // 0 means the text attribute is not a resource reference, so its literal value is
			 // used; if the attribute is absent, that value is null.
			 if(resourceid==0)
				 text = attrs.getAttributeValue("http://www.jucaihu.com/", "text");
			 else
				 text=getResources().getString(resourceid);
			 
			 mText=new TextView(context);
			 mText.setText(text);
			 mText.setTextSize(17);
			 mText.setPadding(5, 2, 2, 0);
			 addView(mText,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			 
			 setClickable(true);
		 }
		 
		 public void setText(String words)
		 {
			 mText.setText(words);
		 }
		 
		 /**
		  * Takes a drawable resource id and replaces the icon set from the attributes.
		  */
		 public void setIcon(int bullet)
		 {
			 mIcon.setImageResource(bullet);
		 }
}
