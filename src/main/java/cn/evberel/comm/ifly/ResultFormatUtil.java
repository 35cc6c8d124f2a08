/*
 * Builds readable multi-line reports from parsed evaluation sentences: each sentence gets a line
 * with its index, text and score, followed by one indented line per word. The Chinese form adds
 * each word's pinyin symbol and duration, the English form its score, and both end with the
 * reading status looked up from dp_message.
 */
package cn.evberel.comm.ifly;

import java.util.ArrayList;

/**
 * 评测结果详情的文字格式
 */
public class ResultFormatUtil {

	/**
	 * 中文详情：每个字的内容、拼音、朗读时长和朗读情况
	 */
	public static String formatDetails_CN(ArrayList<Sentence> sentences) {
		StringBuilder buffer = new StringBuilder();
		// Each sentence built by XmlResultParser has a non-null words list; a word without a
		// symbol attribute prints as null.
		for (Sentence sentence : sentences) {
			buffer.append("\n句子[" + sentence.index + "]：" + sentence.content + "，得分：" + sentence.total_score);
			for (Word word : sentence.words) {
				buffer.append("\n  " + word.content + "（" + word.symbol + "）" + "时长：" + word.time_len + "，"
						+ getDpMessageInfo(word.dp_message));
			}
		}
		return buffer.toString();
	}

	/**
	 * 英文详情：每个单词的内容、得分和朗读情况
	 */
	public static String formatDetails_EN(ArrayList<Sentence> sentences) {
		StringBuilder buffer = new StringBuilder();
		for (Sentence sentence : sentences) {
			buffer.append("\n句子[" + sentence.index + "]：" + sentence.content + "，得分：" + sentence.total_score);
			for (Word word : sentence.words) {
				buffer.append("\n  " + word.content + "，得分：" + word.total_score + "，"
						+ getDpMessageInfo(word.dp_message));
			}
		}
		return buffer.toString();
	}

	/**
	 * 朗读情况：0正常、16漏读、32增读、64回读、128替换
	 */
	private static String getDpMessageInfo(int dp_message) {
		// A missing dp_message attribute parses to 0 and so reads as normal; any value other than
		// the five listed gets the unknown label.
		switch (dp_message) {
		case 0:
			return "正常";
		case 16:
			return "漏读";
		case 32:
			return "增读";
		case 64:
			return "回读";
		case 128:
			return "替换";
		default:
			return "未知";
		}
	}
}
