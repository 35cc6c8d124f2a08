/*
 * Copies the fields of a live-class form from a JSONObject into a job that needs the network. The
 * constructor reads each field with get and turns it into a string. onRun builds a form map keyed
 * by the PARAMS constants, with the code field under the literal key "code". The job has priority
 * 1 and is not rerun after a failure.
 */
package cn.evberel.student.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：添加直播课堂
 */
public class AddLiveDataJob extends Job {
	private static final long serialVersionUID = 8444858598718156360L;
	private static final String PARAMS_UID = "uId";
	private static final String PARAMS_LIVENAME = "livename";
	private static final String PARAMS_CLASZID= "claszId";
	private static final String PARAMS_PLACE = "place";
	private static final String PARAMS_STARTTIME = "starttime";
	private static final String PARAMS_ENDTIME= "endtime";
	private static final String PARAMS_PICURL = "picurl";
	private static final String PARAMS_PICID = "picId";
	private static final String PARAMS_ISOPEN= "isopen";
	private static final String PARAMS_LIVECOMMENT = "livecomment";
	/**
	 * Each field holds the toString form of the matching info value, so non-string values arrive
	 * as text; for example, true becomes "true" and JSON null becomes "null".
	 */
	private String uId;
	private String livename;
	private String claszId;
	private String place;
	private String starttime;
	private String endtime;
	private String picurl;
	private String isopen;
	private String code;
	private String livecomment;

	public AddLiveDataJob(String uId, JSONObject info) {
		super(new Params(1).requireNetwork());
		this.uId = uId;
		// get throws on the first missing key; the exception is printed, and that field and every
		// later one stay null. For example, a missing "place" leaves place through livecomment
		// null while livename and claszId are already set.
		try {
			this.livename=info.get("livename").toString();
			this.claszId=info.get("claszId").toString();
			this.place=info.get("place").toString();
			this.starttime=info.get("starttime").toString();
			this.endtime=info.get("endtime").toString();
			this.picurl=info.get("picurl").toString();
			this.isopen=info.get("isopen").toString();
			this.code=info.get("code").toString();
			this.livecomment=info.get("livecomment").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Called in the UI thread.
	@Override
	public void onAdded() {

	}// Called in the JobQueue thread. Do the heavy task in this method.

	@Override
	public void onRun() throws Throwable {
		// Null fields go into the HashMap as null values, since HashMap accepts null values.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_UID, uId);
		paramsMap.put(PARAMS_LIVENAME, livename);
		paramsMap.put(PARAMS_CLASZID, claszId);
		paramsMap.put(PARAMS_PLACE, place);
		paramsMap.put(PARAMS_STARTTIME, starttime);
		paramsMap.put(PARAMS_ENDTIME, endtime);
		paramsMap.put(PARAMS_PICURL, picurl);
		paramsMap.put(PARAMS_ISOPEN, isopen);
		paramsMap.put(PARAMS_LIVECOMMENT, livecomment);
		paramsMap.put("code", code);
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
