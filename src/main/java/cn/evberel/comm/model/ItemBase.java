/*
 * Holds one question item read from a server JSON object, together with task statistics, the
 * student's answer state and the review (audit) result. getInstance picks the concrete item class
 * from "typeId". A top-level item fills every field through parser, while a child item built with
 * a parent reads only typeId and keeps its index and parent link. Answer and audit changes climb
 * from a child through its parent links to the top item, which then stamps endtime or queues an
 * audit submission job. Listeners set on an item are copied only into the children attached at
 * that moment, so children must be set before the listeners.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.evberel.comm.job.StuAuditDataJob;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.chatlib.controller.HXSDKHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目解析后的基本模型
 */
public class ItemBase implements Serializable {
	/**
	 * Fixed serial version, so a serialized item can only be read back by a class that declares
	 * the same value.
	 */
	private static final long serialVersionUID = 3962946943666796462L;

	protected String id; //id
	
	protected String typeId; //题目typeId：00、04、0x、10、11、12、13、1x、1x0

	protected String stype;//stype

	protected String lessonId;//lessonId
	
	protected String catdirId;//catdirId
	
	protected String hard;//难度
	
	protected String type2;//type2
	
	protected String content;//content:"问题JSON串",
	
	protected String createtime;//yyyy-MM-dd HH:mm:ss
	
	protected int enabled;//enabled:0,1
	
	protected List<Knowledge> knowledges = new ArrayList<Knowledge>();//knowledges:拥有的知识点
	
	protected int objectusers;//objectusers:0,1,2，"0"全班、"1"组内、"2"学生
	
	protected List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();//groups:分组
	
	protected int answertype;//answertype:0 自评  ；1 自动评分
	
	protected int limitsecond;//limitsecond:0 0：不限制；<0提前结束；>0 超时提醒
	
	protected int audittype;//audittype 0：仅机器  1：人+机（默认为0）
	
	//任务下才有的参数
	
	protected int stusfinished;//已提交人数

	protected int stustotal;//总人数
	
	protected double stucorrect;//百分比
	
	/**
	 * Sent as the scoreId of the audit submission built in onAuditChanged.
	 */
	protected int scoreId;//每人答案Id
	
	protected String useranswer;//学生提交的答案：JSON格式
	
	protected String confidence;//0.有把握 1.较模糊 2.没把握
	
	protected String endtime; //作答提交时间
	
	protected int groupId;//分组Id
	
	protected int total1;//专题使用，表示总支持数
	
	protected int total2;//专题使用，表示总反对数

	protected double correct;//专题使用，表示支持数的百分比
	
	//以下为单个item审核结果字段
	
	protected String auditId;//审核信息标识
	
	protected String auditor;//审核人
	
	/**
	 * onAuditChanged submits this field as-is, after genAudit has had a chance to rewrite it.
	 */
	protected String audit;//点评json格式审核结果
	
	protected String audittime;//审核时间
	
	//虚属性
	
	protected int answerstate;//答案状态
	
	/**
	 * parser resets this to false, and only onAnswerChanged sets it to true.
	 */
	protected boolean answerchanged;//是否修改过
	
	/**
	 * Derived once in parser from endtime. onAnswerChanged later updates endtime but never updates
	 * this flag.
	 */
	protected boolean submitstate;//是否提交过
	
	/**
	 * Passed to both listeners, so a shared listener can tell which sub-question raised the event.
	 */
	protected int subIdx = 0;//在父题中的序号，第一个从0开始
	
	/**
	 * Set only by the child constructor or by setParent. A null parent marks a top-level item, the
	 * only kind that stamps endtime or submits an audit.
	 */
	protected ItemBase parent = null;//父题
	
	/**
	 * Stays null unless setChildren is called. The listener setters skip a null list.
	 */
	protected List<ItemBase> children = null;//子题
	
	/**
	 * Holds 11 option labels, where index 0 is A. The icon setters below handle only indices 0 to
	 * 6.
	 */
	public static final String[] optionchars = new String[]{"A","B","C","D","E","F","G","H","I","J","K"};
	
	//答案改变监听器
	private transient OnAnswerChangedListener onAnswerChangedListener;
	
	/**
	 * Receives the subIdx of the item whose answer changed. The listener field is transient, so a
	 * deserialized item has no listener until one is set again.
	 */
	public interface OnAnswerChangedListener
	{
		public void onAnswerChanged(int subIdx);
	}
	
	//点评改变监听器
	private transient OnAuditChangedListener onAuditChangedListener;
	
	/**
	 * Receives the subIdx of the item whose review changed. It is also transient, so it must be
	 * set again after deserialization.
	 */
	public interface OnAuditChangedListener
	{
		public void onAuditChanged(int subIdx);
	}
	
	/**
	 * Top-level constructor: it fills every field from the JSON, and subIdx stays 0 and parent
	 * stays null.
	 */
	protected ItemBase(JSONObject json) {
		parser(json);
	}
	
	/**
	 * With a null parent this behaves like the one-argument constructor and ignores subIdx.
	 * Otherwise every field except typeId, subIdx and parent keeps its default value.
	 */
	protected ItemBase(JSONObject json, int subIdx, ItemBase parent) {
		// 作为子题时只解析typeId
		if(parent==null)
		{
			parser(json);
		}
		else
		{
			this.subIdx = subIdx;
			this.parent = parent;
			parserAsChild(json);
		}
	}
	
	/**
	 * Missing keys do not throw here: the optString calls give "", the optInt calls give 0 and the
	 * optDouble calls give NaN.
	 */
	private void parser(JSONObject json)
	{
		id=json.optString("id");

		typeId=json.optString("typeId");

		stype=json.optString("stype");

		lessonId=json.optString("lessonId");
		
		catdirId=json.optString("catdirId");
		
		hard=json.optString("hard");
		
		type2=json.optString("type2");
		
		content=json.optString("content");
		
		createtime=json.optString("createtime");
		
		enabled=json.optInt("enabled");
		
		try{
			// getJSONArray throws when the key is missing or is not an array. The catch then
			// leaves knowledges holding whatever was added so far, which is empty when the key is
			// absent. An element that is not an object also throws and ends the loop early.
			JSONArray knowledgesArray = json.getJSONArray("knowledges");
			for(int i=0;i<knowledgesArray.length();i++)
			{
				JSONObject jsonKnowledge = knowledgesArray.getJSONObject(i);
				Knowledge knowledge = new Knowledge();
				knowledge.setId(jsonKnowledge.optString("id"));
				knowledge.setContent(jsonKnowledge.optString("content"));
				knowledges.add(knowledge);
			}
		}catch(JSONException e){
			
		}
		
		objectusers=json.optInt("objectusers");
		
		// optJSONArray yields null for a missing key, and parseGroups then leaves groups empty.
		parseGroups(json.optJSONArray("groups"));
		
		answertype=json.optInt("answertype");
		
		limitsecond=json.optInt("limitsecond");
		
		audittype=json.optInt("audittype");
		
		stusfinished=json.optInt("stusfinished");

		stustotal=json.optInt("stustotal");
		
		// optDouble yields NaN, not 0, when the key is missing, and the same holds for correct
		// below.
		stucorrect=json.optDouble("stucorrect");
		
		scoreId=json.optInt("scoreId");
		
		useranswer=json.optString("useranswer");
		
		confidence=json.optString("confidence");
		
		endtime=json.optString("endtime");
		
		groupId=json.optInt("groupId");
		
		total1=json.optInt("total1");
		
		total2=json.optInt("total2");

		correct=json.optDouble("correct");
		
		answerchanged=false;
		
		// An item arrives marked as submitted exactly when the server sent a non-empty endtime.
		if (endtime!=null&&endtime.length()>0) {
			submitstate=true;
		} else {
			submitstate=false;
		}
		
		auditId=json.optString("auditId");
		
		auditor=json.optString("auditor");
		
		audit=json.optString("audit");
		
		audittime=json.optString("audittime");
		
	}
	
	/**
	 * Replaces the current groups, keeping the same list object when one exists. Each element
	 * becomes a map with "groupId" as a string and "uIds" as a list of non-empty strings. For
	 * example, {"groupId":3,"uIds":["a","","b"]} becomes groupId "3" and uIds [a, b].
	 */
	public void parseGroups(JSONArray array) {
		if(groups==null)
			groups = new ArrayList<Map<String, Object>>();
		else
			groups.clear();
		if (array!=null && array.length()>0) {
			for (int i=0;i<array.length();i++) {
				Map<String, Object> current = new HashMap<String, Object>();
				JSONObject jsonGroup = array.optJSONObject(i);
				String groupId = jsonGroup.optString("groupId");
				current.put("groupId", groupId);
				List<String> uIds = new ArrayList<String>();
				// Starts as an empty array, so a group without "uIds" still gets an empty list
				// rather than no entry.
				JSONArray uIdsArray = new JSONArray();
				try {
					uIdsArray = jsonGroup.getJSONArray("uIds");
				} catch (JSONException e) {
				}
				if (uIdsArray!=null && uIdsArray.length()>0) {
					for (int j=0;j<uIdsArray.length();j++) {
						String uId = uIdsArray.optString(j);
						if (uId!=null && uId.length()>0) {
							uIds.add(uId);
						}
					}
				}
				// genGroups casts this entry back to List<String>, so it must stay a list of
				// strings.
				current.put("uIds", uIds);
				groups.add(current);
			}
		}
	}

	/**
	 * Only typeId is read. The remaining fields keep their defaults until a subclass fills them.
	 */
	public void parserAsChild(JSONObject json)
	{
		typeId=json.optString("typeId");
	}
	
	/**
	 * Builds the item class that matches typeId. Types 00, 10, 11, 12 and 13 use the child
	 * constructor when a parent is given. Types 04, 0x, 1x and 1x0 are always built as top-level
	 * items and ignore subIdx and parent. Any other typeId returns null, and so does an exception
	 * thrown by a constructor, which is logged.
	 */
	public static ItemBase getInstance(JSONObject json, int subIdx, ItemBase parent)
	{
		ItemBase tempItem=null;
		
		try{
			String type=json.optString("typeId");
			if(type.equals("00"))
			{
				if(parent==null)
					tempItem=new Item00(json);
				else
					tempItem=new Item00(json, subIdx, parent);
			}
			else if(type.equals("04"))
			{
				tempItem=new Item04(json);
			}
			else if(type.equals("0x"))
			{
				tempItem=new Item0x(json);
			}
			else if(type.equals("10"))
			{
				if(parent==null)
					tempItem=new Item10(json);
				else
					tempItem=new Item10(json, subIdx, parent);
			}
			else if(type.equals("11"))
			{
				if(parent==null)
					tempItem=new Item11(json);
				else
					tempItem=new Item11(json, subIdx, parent);
			}
			else if(type.equals("12"))
			{
				if(parent==null)
					tempItem=new Item12(json);
				else
					tempItem=new Item12(json, subIdx, parent);
			}
			else if(type.equals("13"))
			{
				if(parent==null)
					tempItem=new Item13(json);
				else
					tempItem=new Item13(json, subIdx, parent);
			}
			else if(type.equals("1x"))
			{
				tempItem=new Item1x(json);
			}
			else if(type.equals("1x0"))
			{
				tempItem=new Item1x0(json);
			}
		}catch(Exception e){
			Log.e(ItemBase.class.getName(), e.getMessage());
		}
		
		return tempItem;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getHard() {
		return hard;
	}

	public String getCatdirId() {
		return catdirId;
	}

	public void setCatdirId(String catdirId) {
		this.catdirId = catdirId;
	}

	public void setHard(String hard) {
		this.hard = hard;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public List<Knowledge> getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(List<Knowledge> knowledges) {
		this.knowledges = knowledges;
	}

	public int getObjectusers() {
		return objectusers;
	}

	public void setObjectusers(int objectusers) {
		this.objectusers = objectusers;
	}

	public List<Map<String, Object>> getGroups() {
		return groups;
	}

	public void setGroups(List<Map<String, Object>> groups) {
		this.groups = groups;
	}

	public int getAnswertype() {
		return answertype;
	}

	public void setAnswertype(int answertype) {
		this.answertype = answertype;
	}

	public int getLimitsecond() {
		return limitsecond;
	}

	public void setLimitsecond(int limitsecond) {
		this.limitsecond = limitsecond;
	}

	public int getAudittype() {
		return audittype;
	}

	public void setAudittype(int audittype) {
		this.audittype = audittype;
	}

	public int getStusfinished() {
		return stusfinished;
	}

	public void setStusfinished(int stusfinished) {
		this.stusfinished = stusfinished;
	}

	public int getStustotal() {
		return stustotal;
	}

	public void setStustotal(int stustotal) {
		this.stustotal = stustotal;
	}

	public double getStucorrect() {
		return stucorrect;
	}

	public void setStucorrect(double stucorrect) {
		this.stucorrect = stucorrect;
	}

	public int getScoreId() {
		return scoreId;
	}

	public void setScoreId(int scoreId) {
		this.scoreId = scoreId;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public String getConfidence() {
		return confidence;
	}

	public void setConfidence(String confidence) {
		this.confidence = confidence;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getTotal1() {
		return total1;
	}

	public void setTotal1(int total1) {
		this.total1 = total1;
	}

	public int getTotal2() {
		return total2;
	}

	public void setTotal2(int total2) {
		this.total2 = total2;
	}

	public double getCorrect() {
		return correct;
	}

	public void setCorrect(double correct) {
		this.correct = correct;
	}
	
	public String getAuditId() {
		return auditId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getAudittime() {
		return audittime;
	}

	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}
	
	public int getSubIdx() {
		return subIdx;
	}

	public void setSubIdx(int subIdx) {
		this.subIdx = subIdx;
	}

	public ItemBase getParent() {
		return parent;
	}

	public void setParent(ItemBase parent) {
		this.parent = parent;
	}

	public List<ItemBase> getChildren() {
		return children;
	}

	public void setChildren(List<ItemBase> children) {
		this.children = children;
	}

	public int getAnswerstate() {
		return answerstate;
	}

	public void setAnswerstate(int answerstate) {
		this.answerstate = answerstate;
	}

	public boolean isAnswerchanged() {
		return answerchanged;
	}

	public void setAnswerchanged(boolean answerchanged) {
		this.answerchanged = answerchanged;
	}
	
	public boolean isSubmitstate() {
		return submitstate;
	}

	public void setSubmitstate(boolean submitstate) {
		this.submitstate = submitstate;
	}
	
	/**
	 * Parses content on each call. It returns null when content is not valid JSON, which includes
	 * the "" that parser stores when the key is missing.
	 */
	public JSONObject genContent()
	{
		JSONObject data=null;
		
		try {
			data=new JSONObject(content);
		} catch (JSONException e) {
		}
		
		return data;
	}
	
	/**
	 * 子类给出用户答案的内容，默认为null
	 */
	public Object genUseranswer()
	{
		return null;
	}
	
	/**
	 * 对于整体点评的题目，需要将点评内容赋值记录，默认为null
	 */
	public Map<String, String> genAudit()
	{
		return null;
	}
	
	/**
	 * 提交给服务器的信息
	 */
	public String toSendJsonString()
	{
		JSONObject jsObj=new JSONObject();
		
		try {
			jsObj.put("id", id);
			jsObj.put("typeId", typeId);
			jsObj.put("stype", stype);
			jsObj.put("catdirId", catdirId);
			jsObj.put("hard", hard);
			jsObj.put("type2", type2);
			jsObj.put("content", content);
			jsObj.put("createtime", createtime);
			// Each knowledge point is sent as the object of fields it was read from.
			JSONArray jsonKnowledges = new JSONArray();
			for (Knowledge knowledge : knowledges) {
				jsonKnowledges.put(new JSONObject().put("id", knowledge.getId()).put("content", knowledge.getContent()));
			}
			jsObj.put("knowledges", jsonKnowledges);
			jsObj.put("objectusers", objectusers);
			jsObj.put("groups", genGroups());
			jsObj.put("answertype", answertype);
			jsObj.put("limitsecond", limitsecond);
			jsObj.put("audittype", audittype);
		} catch (JSONException e) {
		}
		
		return jsObj.toString();
	}
	
	/**
	 * Rebuilds the [{"groupId":..,"uIds":[..]}] shape that parseGroups reads. A group whose put
	 * fails is skipped, and the rest are still written.
	 */
	public JSONArray genGroups() {
		JSONArray array = new JSONArray();
		if(groups!=null) {
			for(Map<String,Object> group:groups) {
				try {
					JSONObject jsonGroup = new JSONObject();
					jsonGroup.put("groupId", group.get("groupId"));
					jsonGroup.put("uIds", new JSONArray((List<String>) group.get("uIds")));
					array.put(jsonGroup);
				} catch (JSONException e) {
				}
			}
		}
		return array;
	}
	
	/**
	 * 答题视图，默认为null
	 */
	public View getAnwserView(Fragment fragment, int auth)
	{
		return null;
	}
	
	/**
	 * 生成“有把握/较模糊/没把握”的选择视图
	 */
	public View getMakeSureView(Context context, int auth) {
		// Inflated without a parent, so the caller attaches the returned view.
		View v_makesure = LayoutInflater.from(context).inflate(R.layout.fragment_item_makesure, null);
		
		final RadioButton sureButton = (RadioButton) v_makesure.findViewById(R.id.item_makesure_sure);
		
		final RadioButton blurryButton = (RadioButton) v_makesure.findViewById(R.id.item_makesure_blurry);
		
		final RadioButton noSureButton = (RadioButton) v_makesure.findViewById(R.id.item_makesure_nosure);
		
		final RadioGroup rgGroup = (RadioGroup) v_makesure.findViewById(R.id.item_makesure_rgroup);
		
		// Bit value 8 of auth allows editing. For example, auth 12 gives 12&8 = 8, so the view is
		// editable, while auth 4 gives 0, so it is read-only.
		boolean cansubmit = (auth&8)>0;
		
		if (cansubmit) {
			// Registered before the saved choice is restored below, so restoring it also runs this
			// listener.
			rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					String before = confidence;
					switch (checkedId) {
					case R.id.item_makesure_sure:
						setConfidence("0");
						break;
					case R.id.item_makesure_blurry:
						setConfidence("1");
						break;
					case R.id.item_makesure_nosure:
						setConfidence("2");
						break;
					default:
						setConfidence("");
						break;
					}
					// The confidence is sent with the answer, so a new choice counts as a changed
					// answer; writing back the same value does not.
					if (!confidence.equals(before)) {
						onAnswerChanged();
					}
				}
			});
		}
		
		// When the view is editable, restoring fires the listener above. It writes back the same
		// value, so no change is reported. An empty or unknown confidence leaves every button
		// unchecked.
		if (confidence!=null && confidence.length()>0) {
			if (confidence.equals("0")) {
				sureButton.setChecked(true);
			} else if (confidence.equals("1")) {
				blurryButton.setChecked(true);
			} else if (confidence.equals("2")) {
				noSureButton.setChecked(true);
			}
		}
		
		// In read-only mode there is no listener, and the buttons ignore taps, so the shown choice
		// cannot change.
		if (!cansubmit) {
			sureButton.setClickable(false);
			blurryButton.setClickable(false);
			noSureButton.setClickable(false);
		}
		
		return v_makesure;
	}
	
	public View getAuditView(Fragment fragment, int auth)
	{
		return null;
	}
	
	/**
	 * 答案已经修改时调用，通知监听器和父题；顶层题目记录作答时间
	 */
	public void onAnswerChanged()
	{
		this.answerchanged = true;
		if(onAnswerChangedListener!=null)
		{
			onAnswerChangedListener.onAnswerChanged(this.subIdx);
		}
		if(this.parent!=null)
		{
			this.parent.onAnswerChanged();
		}
		if(this.parent==null)
		{
			this.endtime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}
	
	/**
	 * 点评已经修改时调用，通知监听器和父题；顶层题目提交点评
	 */
	public void onAuditChanged()
	{
		if(onAuditChangedListener!=null)
		{
			onAuditChangedListener.onAuditChanged(this.subIdx);
		}
		if(this.parent!=null)
		{
			this.parent.onAuditChanged();
		}
		if(this.parent==null)
		{
			User me=HXSDKHelper.getInstance().getUser();
			JSONObject submitJson =null;
			
			try{
				submitJson = new JSONObject();
				
				submitJson.put(ItemParam.A_ITEMID,this.id);
				
				submitJson.put(ItemParam.A_SCOREID,this.scoreId);
				
				submitJson.put(ItemParam.A_AUDITID, me.getId());
				
				submitJson.put(ItemParam.A_AUDITOR, me.getTruename());
				
				// Runs first so that a subclass can refresh audit before it is read on the next
				// line.
				this.genAudit();
				
				submitJson.put(ItemParam.A_AUDIT, this.audit);
				
				MyApplication.getInstance().getJobManager().addJob(new StuAuditDataJob(submitJson.toString()));
			}catch(JSONException e)
			{					
			}
		}
	}
	
	/**
	 * Pushes the same listener instance down every level of children, so callers are told apart
	 * only by subIdx. Passing null clears the whole subtree.
	 */
	public void setOnAnswerChangedListener(OnAnswerChangedListener onAnswerChangedListener)
	{
		this.onAnswerChangedListener=onAnswerChangedListener;
		
		if(children!=null)
		{
			for(ItemBase child:children)
			{
				child.setOnAnswerChangedListener(onAnswerChangedListener);
			}
		}
	}
	
	/**
	 * Works the same way as the answer listener: one instance is shared by the whole subtree
	 * attached at call time.
	 */
	public void setOnAuditChangedListener(OnAuditChangedListener onAuditChangedListener)
	{
		this.onAuditChangedListener=onAuditChangedListener;
		
		if(children!=null)
		{
			for(ItemBase child:children)
			{
				child.setOnAuditChangedListener(onAuditChangedListener);
			}
		}
	}
	
	/**
	 * 依据索引设置drawable 图片
	 * @param index
	 * @param radioButton
	 */
	public static void setRadioButtonIcon(int index, RadioButton radioButton) {
		if (index==0) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_a_selector);
		} else if (index==1) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_b_selector);
		} else if (index==2) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_c_selector);
		} else if (index==3) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_d_selector);
		} else if (index==4) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_e_selector);
		} else if (index==5) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_f_selector);
		} else if (index==6) {
			radioButton.setButtonDrawable(R.drawable.fragment_radiobutton_g_selector);
		}
	}
	
	/**
	 * 依据索引设置错误选项的drawable 图片
	 * @param index
	 * @param radioButton
	 */
	public static void setErrorButtonIcon(int index, RadioButton radioButton) {
		if (index==0) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_a_error);
		} else if (index==1) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_b_error);
		} else if (index==2) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_c_error);
		} else if (index==3) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_d_error);
		} else if (index==4) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_e_error);
		} else if (index==5) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_f_error);
		} else if (index==6) {
			radioButton.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_g_error);
		}
	}
}
