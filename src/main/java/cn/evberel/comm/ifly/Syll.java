/*
 * Plain holder for one syllable's attributes, filled by XmlResultParser from a syll element.
 */
package cn.evberel.comm.ifly;

/**
 * 音节：单词下的一个音节（中文为一个字的拼音）
 */
public class Syll {
	public String content;
	public String symbol;
	public int beg_pos;
	public int end_pos;
	public int dp_message;
}
