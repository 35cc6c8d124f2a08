/*
 * Builds a coloured CharSequence in one scan of the pattern, copying characters and switching
 * between outer and inner mode at each separator; at each switch the run copied so far gets its
 * colour span.
 */
package cn.evberel.comm.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字着色：分隔符（如"{}"）之间的文字用 innerColor，其余文字用 outerColor，分隔符本身不显示。
 * 例：from("{Good} morning").withSeparator("{}").innerColor(红).outerColor(灰).format()
 */
public class ColorPhrase {
	private final CharSequence pattern;
	private char separatorStart = '{';
	private char separatorEnd = '}';
	private int innerColor;
	private int outerColor;

	private ColorPhrase(CharSequence pattern) {
		this.pattern = pattern;
	}

	public static ColorPhrase from(CharSequence pattern) {
		return new ColorPhrase(pattern);
	}

	/**
	 * 第一个字符为开始分隔符，最后一个字符为结束分隔符（一个字符时两者相同）
	 */
	public ColorPhrase withSeparator(String separator) {
		// An empty string throws here; with one character such as "|" the same character both
		// opens and closes.
		separatorStart = separator.charAt(0);
		separatorEnd = separator.charAt(separator.length() - 1);
		return this;
	}

	public ColorPhrase innerColor(int color) {
		innerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		outerColor = color;
		return this;
	}

	/**
	 * "{Good} morning" gives the text "Good morning", with inner colour on 0–4 and outer colour on
	 * 4–12.
	 */
	public CharSequence format() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		boolean inner = false;
		int start = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// Only the separator expected in the current mode switches; e.g. a '}' met while
			// outside is copied as text.
			if (!inner && c == separatorStart || inner && c == separatorEnd) {
				color(builder, start, inner);
				inner = !inner;
				// start indexes the output, which leaves separators out, so it differs from the
				// pattern position.
				start = builder.length();
			} else {
				builder.append(c);
			}
		}
		// Colours the last run; an unclosed opening separator leaves the tail in innerColor.
		color(builder, start, inner);
		return builder;
	}

	private void color(SpannableStringBuilder builder, int start, boolean inner) {
		// Empty runs, such as those from adjacent separators, get no span.
		if (start < builder.length()) {
			builder.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
