/*
 * A result preset to category read_sentence. toString reports content, time_len, total score and
 * Chinese sentence details for language "cn". For any other language it adds a rejection notice
 * when is_rejected is set and uses English details, without time_len.
 */
package cn.evberel.comm.ifly;

public class ReadSentenceResult extends Result {

	public ReadSentenceResult() {
		category = "read_sentence";
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if ("cn".equals(language)) {
			buffer.append("[总体结果]\n")
					.append("评测内容：" + content + "\n")
					.append("朗读时长：" + time_len + "\n")
					.append("总分：" + total_score + "\n\n")
					.append("[朗读详情]")
					.append(ResultFormatUtil.formatDetails_CN(sentences));
		} else {
			if (is_rejected)
				buffer.append("检测到乱读，").append(
						"except_info:" + except_info + "\n\n");
			buffer.append("[总体结果]\n").append("评测内容：" + content + "\n")
					.append("总分：" + total_score + "\n\n").append("[朗读详情]")
					.append(ResultFormatUtil.formatDetails_EN(sentences));
		}
		return buffer.toString();
	}
}
