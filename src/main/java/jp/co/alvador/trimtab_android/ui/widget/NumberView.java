/*
 * Draws a number in a LinearLayout as a row of equal-width digit images, with a fixed count of
 * fraction digits after a decimal-point image. setNumber rebuilds every child from the float's
 * string form, and showPlaceholders replaces them with question-mark images. The constructor calls
 * one of the two, depending on the is_unknown attribute.
 */
package jp.co.alvador.trimtab_android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.alvador.trimtab_android.R;

public class NumberView extends LinearLayout {
	private static final int[] digitImages = {
		R.drawable.img_common_0,
		R.drawable.img_common_1,
		R.drawable.img_common_2,
		R.drawable.img_common_3,
		R.drawable.img_common_4,
		R.drawable.img_common_5,
		R.drawable.img_common_6,
		R.drawable.img_common_7,
		R.drawable.img_common_8,
		R.drawable.img_common_9
		};

	private final Context context;
	private final int integerDigits;
	private final int decimalDigits;

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Set attribute values.
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.NumberView);

		this.integerDigits = a.getInteger(R.styleable.NumberView_max_digit_number_of_integer_part, 1);
		this.decimalDigits = a.getInteger(R.styleable.NumberView_max_digit_number_of_fraction_part, 0);
		final boolean showPlaceholder = a.getBoolean(R.styleable.NumberView_is_unknown, false);

		if (showPlaceholder) {
			showPlaceholders();
		}
		else {
			// setNumber widens this integer to a float, so its fraction part is zero.
			int number = a.getInteger(R.styleable.NumberView_number, 0);
			setNumber(number);
		}
		a.recycle();
	}

	// Create a digit view.
	private ImageView createDigitView(int resId) {
		ImageView view = new ImageView(this.context);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		view.setImageResource(resId);
		return view;
	}
	
	// Add a digit view.
	private void addDigit(char digit) {
		String arg = String.valueOf(digit);
		// Only a single digit or '.' passes; any other character, a minus sign included, throws.
		if (!arg.matches("^[0-9.]$")) {
			String fmt = "'%c' is wrong argument. Please specify a number (0-9) or '.'. ";
			throw new IllegalArgumentException(String.format(fmt, digit));
		}
		
		ImageView v;
		if (arg.equals(".")) {
			v = createDigitView(R.drawable.img_common_decimal_point);
		}
		else {
			// The digit's value indexes digitImages directly, so '7' picks img_common_7.
			int n = Integer.valueOf(arg);
			v = createDigitView(digitImages[n]);
		}

		addView(v);
	}
	
	/**
	 * Shows exactly decimalDigits digits, cutting extra ones and padding with '0': for
	 * decimalDigits 2, "5" becomes .50 and "456" becomes .45.
	 */
	private void addDecimals(String d) {
		if (this.decimalDigits <= 0) {
			return;
		}
		addDigit('.');

		int max = d.length();
		for (int i = 0; i < this.decimalDigits; ++i) {
			if (i < max) {
				char digit = d.charAt(i);
				addDigit(digit);
			}
			else {
				addDigit('0');
			}
		}
	}
	
	public final void showPlaceholders() {
		removeAllViews();
		// For 3 integer and 2 fraction digits this gives 3 + 1 + 2 = 6 images, counting the
		// decimal-point slot.
		int n = this.integerDigits +
				((0 < this.decimalDigits) ? (1 + this.decimalDigits) : 0);
		for (int i = 0; i < n; ++i) {
			ImageView v = createDigitView(R.drawable.img_common_question);
			addView(v);
		}
	}

	public void setNumber(float number) {
		removeAllViews();

		// For ordinary values the string holds a '.', so 12.5f splits into "12" and "5", and 7f
		// into "7" and "0".
		String[] digits = String.valueOf(number).split("\\.");
		final String integers = digits[0];
		final String decimals = digits[1];

		String shownIntegers = integers;
		// With integerDigits 2 and decimalDigits 1, 123.45f is shown as 99.4.
		if (shownIntegers.length() > this.integerDigits) {
			String nines = "";
			for (int i = 0; i < this.integerDigits; ++i) {
				nines += "9";
			}
			shownIntegers = nines;
		}

		// At most integerDigits digits are drawn; a larger value is shown as nines.
		for (int i = 0; i < shownIntegers.length(); ++i) {
			char digit = shownIntegers.charAt(i);
			addDigit(digit);
		}
		
		addDecimals(decimals);
	}
}
