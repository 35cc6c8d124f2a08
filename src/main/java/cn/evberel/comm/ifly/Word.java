/*
 * One evaluated word: text, positions, score, duration, indexes, dp_message, syllables and symbol.
 */
package cn.evberel.comm.ifly;

import java.util.ArrayList;

public class Word {
	public int index;
	public String content;
	public int beg_pos;
	public int end_pos;
	public int dp_message;
	public float total_score;
	public int time_len;
	public int global_index;
	public ArrayList<Syll> sylls;
	public String symbol;

}
