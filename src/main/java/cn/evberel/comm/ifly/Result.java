package cn.evberel.comm.ifly;

import java.util.ArrayList;

/**
 * 评测结果：XmlResultParser 从评测的XML结果中解析出的总体结果
 */
public class Result {
	/**
	 * 语种：en（英文）、cn（中文）
	 */
	public String language;
	/**
	 * 题型，如 read_sentence
	 */
	public String category;
	/**
	 * 评测内容
	 */
	public String content;
	/**
	 * 总分
	 */
	public float total_score;
	/**
	 * 朗读时长（帧，每帧10ms）
	 */
	public int time_len;
	/**
	 * 乱读时的异常信息
	 */
	public String except_info;
	/**
	 * 是否检测到乱读
	 */
	public boolean is_rejected;
	/**
	 * 各句结果
	 */
	public ArrayList<Sentence> sentences;
}
