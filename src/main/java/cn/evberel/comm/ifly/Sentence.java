/*
 * One evaluated sentence: positions, score, duration, index, word count, text and words.
 */
package cn.evberel.comm.ifly;

import java.util.ArrayList;

public class Sentence {
	public int beg_pos;
	public int end_pos;
	public float total_score;
	public int time_len;
	public int index;
	public int word_count;
	public String content;
	public ArrayList<Word> words;

}
