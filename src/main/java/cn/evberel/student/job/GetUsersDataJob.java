/*
 * Fetches profile data for a list of usernames as a queued background job and hands the result to
 * a callback given by the caller, not to the event bus. onRun serialises the names into one
 * JSON-array form field and posts it. It then turns each element of the reply's DATA array into a
 * User with avatar, nick and username. Failures from the request onward end in callback.onError
 * with code 1, and the job is not re-run.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.chat.domain.User;
import cn.evberel.student.chat.parse.ParseManager;

import com.easemob.EMValueCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUsersDataJob extends Job {

    private static final long serialVersionUID = -2412340034393431713L;
    private static final String PARAMS_USERNAMES = "usernames";
    private List<String> usernames;
    private EMValueCallBack<List<User>> callback;

    /**
     * Priority 1 with requireNetwork keeps the job queued until a network connection exists; the
     * list and callback are stored as given and read only in onRun.
     */
    public GetUsersDataJob(List<String> usernames, EMValueCallBack<List<User>> callback) {
        super(new Params(1).requireNetwork());
        this.usernames = usernames;
        this.callback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // A list such as ["a", "b"] becomes the single form value ["a","b"] under the usernames
        // key.
        JSONArray usernamesArray = new JSONArray(usernames);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_USERNAMES, usernamesArray.toString());

        try {
            String result = HttpUtil.postFormData(
                    "http://www.learning-service.example/service/teaGetUsers.jsp", paramsMap);
            Log.i("TEST", result);
            JSONObject o = new JSONObject(result);
            String resultcode = o.getString("RESULT_CODE");
            if (resultcode.equals("0")) {
                JSONArray jsonUsers = o.getJSONArray("DATA");// 数据段
                List<User> mList = new ArrayList<User>();
                if (jsonUsers != null) {
                    for (int i = 0; i < jsonUsers.length(); i++) {
                        User user = new User();
                        // optString yields an empty string for a missing key, so absent fields
                        // become empty rather than null; a DATA element that is not an object
                        // leaves userJson null, and the resulting exception is reported through
                        // onError.
                        JSONObject userJson = jsonUsers.optJSONObject(i);
                        String headPhotoUrl = userJson.optString("avatar");
                        if (headPhotoUrl != null) {
                            user.setAvatar(headPhotoUrl);
                        }
                        user.setNick(userJson.optString("nickname"));
                        user.setUsername(userJson.optString("username"));
                        // Runs after username and nick are set on the user.
                        ParseManager.setUserHearder(user);
                        mList.add(user);
                    }
                }
                // An empty DATA array still reaches onSuccess, with an empty list.
                this.callback.onSuccess(mList);
            } else {
                // error
                callback.onError(1, o.getString("RESULT_ERROR"));
            }

        } catch (Exception e) {
            // Request and parsing exceptions end here with code 1, the same code as a
            // server-reported error.
            callback.onError(1, e.getMessage());
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false means a throwable escaping onRun is dropped rather than retried.
        return false;
    }

}
