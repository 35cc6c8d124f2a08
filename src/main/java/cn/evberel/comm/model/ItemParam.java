/*
 * Collects the JSON key names used for items. The I_ keys name question definition fields, and the
 * A_ keys name answer, statistics and review fields, with GROUPS for group membership. ItemBase
 * uses the A_ITEMID, A_SCOREID, A_AUDITID, A_AUDITOR and A_AUDIT keys when it builds the audit
 * submission.
 */
package cn.evberel.comm.model;

public class ItemParam {
	/**
	 * 基本参数
	 */
	public static final String I_ID="id";
	public static final String I_TYPEID="typeId";
	public static final String I_STYPE="stype";
	public static final String I_LESSONID="lessonId";
	/**
	 * The value is "catdirId", which matches the key parser reads, even though the constant name
	 * is spelled differently.
	 */
	public static final String I_CATTDIRID="catdirId";
	public static final String I_HARD="hard";
	public static final String I_TYPE2="type2";
	public static final String I_CONTENT="content";
	public static final String I_CREATETIME="createtime";
	public static final String I_ENABLED="enabled";
	public static final String I_KNOWLEDGES="knowledges";
	public static final String I_OBJECTUSERS="objectusers";
	public static final String I_ANSWERTYPE="answertype";
	public static final String I_LIMITSECOND="limitsecond";
	public static final String I_AUDITTYPE="audittype";
	
	/**
	 * 题目特有参数
	 */
	public static final String I_GROUPIDS="groupIds";//groupIds:分组Id串
	public static final String I_ANSWER="answer";//answer:答案
	public static final String I_CATALOGID="catalogId";//catalogId
	public static final String I_CHILDREN="children";//children:[{Item},{Item}]
    public static final String I_TIP2="tip2";//tip2:提示2
    public static final String I_CONTENTS="contents";//contents
    public static final String I_TIP1="tip1";//tip1:提示1
    public static final String I_SELECTION="selection";//selection:选项
    public static final String I_STUSTOTAL="stustotal";//stustotal:总人数
    public static final String I_STUCORRECT="stucorrect";//stucorrect:正确的百分比
    public static final String I_STUSFINISHED="stusfinished";//stusfinished:完成人数
    public static final String I_ACTORS="actors";//actors:[{Actor},{Actor}]
    public static final String I_DIALOG="dialog";//dialog:对话
    public static final String I_ACTOR="actor";//actor
    /**
     * An audit submission names the item "itemId", while the question's own JSON uses I_ID, "id".
     */
    public static final String A_ITEMID="itemId";//当前题目id
    public static final String A_SCOREID="scoreId";//scoreId
    /**
     * The same string is the key of each group map that parseGroups builds, as well as the item
     * field parser reads.
     */
    public static final String A_GROUPID="groupId";//groupId:分组Id
    public static final String A_USERANSWER="useranswer";//useranswer:答案JSON串
    public static final String A_INPUT_TEXT="text";//text文本
    public static final String A_INPUT_IMG="img";//img图片
    public static final String A_INPUT_AUDIO="audio";//audio音频
    public static final String A_CONFIDENCE="confidence";//confidence:0.有把握 1.较模糊 2.没把握
    /**
     * parseGroups reads this array shape and genGroups writes it back.
     */
    public static final String GROUPS = "groups"; //[{"groupId":..,"uIds":[..]}]，uIds同组学生数组
    public static final String A_ENDTIME = "endtime";
    public static final String A_TOTAL1 = "total1"; //专题使用，表示总支持数
    public static final String A_TOTAL2 = "total2"; //专题使用，表示总反对数
    public static final String A_CORRECT = "correct"; //专题使用，表示支持数的百分比
    /**
     * In the audit submission this key carries the reviewing user's id, not the auditId value that
     * parser read.
     */
    public static final String A_AUDITID = "auditId";
    public static final String A_AUDITOR = "auditor";
    public static final String A_AUDIT = "audit";
    public static final String A_AUDITTIME = "audittime";
}
