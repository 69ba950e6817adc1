package com.jalviria.topgames.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter that accepts an edit only when the whole resulting text matches the pattern from
 * getPattern().
 */
public class InputLoginFilter implements InputFilter {

	/**
	 * Get the pattern expected for the nickname
	 * 
	 * @return String of the nickname pattern
	 */
	private String getPattern() {
		// FIXME may be there is a better way to do it...
		return "[a-zA-Z_]*";
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// Builds the text the field would hold after the edit: dest before dstart, then the new
		// source slice, then dest from dend.
		String newText = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length()).toString();

		String pattern = getPattern();
		boolean isValid = Pattern.matches(pattern, newText);

		if (!isValid) {

			// An empty string rejects the edit, while null keeps the source unchanged.
			return "";
		}
		return null;
	}
}
