/*
 * Turns an evaluation XML string into a Result tree in one pass of a pull parser. A FinalResult
 * root yields a score-only result, while the first read_sentence yields a ReadSentenceResult to
 * which sentences, words and syllables are attached as their start tags appear. The last sentence
 * and word seen are held so each child element attaches to its nearest parent. Any parse or
 * number-format failure discards everything and returns null, as does input with neither root.
 */
package cn.evberel.comm.ifly;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 评测XML结果解析：
 * &lt;xml_result&gt;&lt;read_sentence lan="en"&gt;&lt;rec_paper&gt;&lt;read_chapter content total_score time_len is_rejected except_info&gt;
 * &lt;sentence ...&gt;&lt;word ...&gt;&lt;syll .../&gt;&lt;/word&gt;&lt;/sentence&gt;&lt;/read_chapter&gt;&lt;/rec_paper&gt;&lt;/read_sentence&gt;&lt;/xml_result&gt;，
 * 或简单结果 &lt;FinalResult&gt;&lt;ret value/&gt;&lt;total_score value/&gt;&lt;/FinalResult&gt;
 */
public class XmlResultParser {

	/**
	 * 解析失败或不认识的题型返回null
	 */
	public Result parse(String xml) {
		// Stays null until a recognised root tag appears.
		Result result = null;
		Sentence sentence = null;
		Word word = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Only start tags are handled; end tags are ignored, so nesting is tracked only
			// through the sentence and word variables, which stay set until the next sibling
			// replaces them.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// A FinalResult tag replaces any result built so far, even a sentence result;
				// after it, every later tag is caught by the next branch.
				if ("FinalResult".equals(name)) {
					result = new FinalResult();
				} else if (result instanceof FinalResult) {
					// 简单结果：<ret value="0"/><total_score value="4.5"/>
					if ("ret".equals(name)) {
						((FinalResult) result).ret = getInt(parser, "value");
					} else if ("total_score".equals(name)) {
						((FinalResult) result).total_score = getFloat(parser, "value");
					}
				} else if ("read_sentence".equals(name) && result == null) {
					// The result == null guard makes this branch fire only for the first
					// read_sentence; a second read_sentence falls to the attribute branch below.
					result = new ReadSentenceResult();
					result.language = parser.getAttributeValue(null, "lan");
					result.sentences = new ArrayList<Sentence>();
				} else if (result == null) {
					// Tags before any recognised root, such as the xml_result wrapper, are
					// skipped.
					continue;
				} else if ("read_chapter".equals(name) || "read_sentence".equals(name)) {
					// Overall attributes come from read_chapter or a later read_sentence; each
					// match overwrites the values set by the previous one.
					result.content = parser.getAttributeValue(null, "content");
					result.total_score = getFloat(parser, "total_score");
					result.time_len = getInt(parser, "time_len");
					result.except_info = parser.getAttributeValue(null, "except_info");
					// Only the exact string "true" counts; any other value, or a missing
					// attribute, gives false.
					result.is_rejected = "true".equals(parser.getAttributeValue(null, "is_rejected"));
				} else if ("sentence".equals(name)) {
					// Every sentence tag opens a new current sentence, so the words that follow
					// attach to it.
					sentence = new Sentence();
					sentence.beg_pos = getInt(parser, "beg_pos");
					sentence.end_pos = getInt(parser, "end_pos");
					sentence.total_score = getFloat(parser, "total_score");
					sentence.time_len = getInt(parser, "time_len");
					sentence.index = getInt(parser, "index");
					sentence.word_count = getInt(parser, "word_count");
					sentence.content = parser.getAttributeValue(null, "content");
					sentence.words = new ArrayList<Word>();
					result.sentences.add(sentence);
				} else if ("word".equals(name) && sentence != null) {
					// A word appearing before any sentence is dropped by the sentence != null
					// guard.
					word = new Word();
					word.index = getInt(parser, "index");
					word.content = parser.getAttributeValue(null, "content");
					word.beg_pos = getInt(parser, "beg_pos");
					word.end_pos = getInt(parser, "end_pos");
					word.dp_message = getInt(parser, "dp_message");
					word.total_score = getFloat(parser, "total_score");
					word.time_len = getInt(parser, "time_len");
					word.global_index = getInt(parser, "global_index");
					word.symbol = parser.getAttributeValue(null, "symbol");
					word.sylls = new ArrayList<Syll>();
					sentence.words.add(word);
				} else if ("syll".equals(name) && word != null) {
					// A syllable is added only once a word exists, and always to the most recent
					// word.
					Syll syll = new Syll();
					syll.content = parser.getAttributeValue(null, "content");
					syll.symbol = parser.getAttributeValue(null, "symbol");
					syll.beg_pos = getInt(parser, "beg_pos");
					syll.end_pos = getInt(parser, "end_pos");
					syll.dp_message = getInt(parser, "dp_message");
					word.sylls.add(syll);
				}
			}
		} catch (Exception e) {
			// A malformed number in any attribute also ends up here, so one bad value discards the
			// whole result.
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * A missing attribute yields 0; a present but non-numeric one throws NumberFormatException,
	 * which parse catches.
	 */
	private int getInt(XmlPullParser parser, String attr) {
		String value = parser.getAttributeValue(null, attr);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * Same rule as getInt: "4.5" gives 4.5f and an absent attribute gives 0.
	 */
	private float getFloat(XmlPullParser parser, String attr) {
		String value = parser.getAttributeValue(null, attr);
		return value == null ? 0 : Float.parseFloat(value);
	}
}
