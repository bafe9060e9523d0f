/*
 * Limits text input to a decimal number with a bounded count of digits before and after the point.
 * filter builds the text as it would read after the edit and rejects the edit when that text fails
 * the pattern.
 */
package com.eltanix.adrtool2021.commons;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

	private final Pattern mPattern;

	public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero)
	{
		// With (3, 2), "", "12", "123.", ".5" and "1.45" match, while "1234" and "1.456" do not.
		mPattern = Pattern.compile(String.format("[0-9]{0,%d}(\\.[0-9]{0,%d})?", digitsBeforeZero, digitsAfterZero));
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		Matcher matcher = mPattern.matcher(createResultString(source, start, end, dest, dstart, dend));

		// Returning "" drops the inserted characters, and null accepts the edit unchanged.
		if(!matcher.matches())
			return "";

		return null;
	}

	private String createResultString(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		String sourceString = source.toString();
		String destString = dest.toString();

		destString = destString.substring(0, dstart) + sourceString.substring(start, end) + destString.substring(dend);

		return destString;
	}

}
