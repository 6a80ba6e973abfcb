/*
 * Static string utilities: join list or JSON array items with a separator, and check e-mail syntax
 * with a regular expression.
 */
package com.welrotia.jucaihu.helper;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;
import java.util.regex.Pattern;

public class StringHelper {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static String join(List<String> items, String separator) {
		return TextUtils.join(separator, items);
	}

	public static String join(JSONArray items, String separator) throws JSONException {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < items.length(); i++) {
			// The separator goes before every item but the first. So ["a","b"] with ", " gives "a,
			// b", and an empty array gives "".
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(items.getString(i));
		}
		return builder.toString();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
