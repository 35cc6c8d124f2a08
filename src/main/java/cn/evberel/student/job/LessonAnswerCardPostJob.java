/*
 * Submits a student's answer card in two independent parts. onRun first announces the first answer
 * to a chat group as a command message, then posts score and answers to the server and reports the
 * outcome as an EvtPostLessonAnswersData event. A failed chat send does not stop the HTTP post,
 * and the chat result arrives separately as an EvtRcvPostEmChat event from the chat SDK callback.
 * In both events status "0" means success and "1" failure, and the job is never re-run.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtPostLessonAnswersData;
import cn.evberel.student.event.EvtRcvPostEmChat;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonAnswerCardPostJob extends Job {

    private static final long serialVersionUID = -3887004408522220943L;

    private static final String PARAMS_SCORE = "score";
    private static final String PARAMS_ANSWERS = "answers";

    private String score;
    private String answers;
    private String chatgroupId;
    private String lessonId;

    /**
     * answers must be the text of a JSON array of objects for the chat part to send anything;
     * chatgroupId and lessonId feed only the chat message, not the HTTP form.
     */
    public LessonAnswerCardPostJob(String score, String answers, String chatgroupId, String lessonId) {
        super(new Params(1).requireNetwork());
        this.score = score;
        this.answers = answers;
        this.chatgroupId = chatgroupId;
        this.lessonId = lessonId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // Runs before the HTTP post and swallows its own exceptions, so the submission goes ahead
        // whatever happens on the chat side.
        sendGroupChat();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_SCORE, score);
        paramsMap.put(PARAMS_ANSWERS, answers);

        try {
            String result = HttpUtil.postFormData(
                    "http://www.learning-service.example/service/stuPostScoreAnswers.jsp", paramsMap);
            Log.i("TEST", result);
            // 解析返回json字串内容
            JSONObject o = new JSONObject(result);
            String resultcode = o.getString("RESULT_CODE");
            if (resultcode.equals("0")) {
                // success
                EventBus.getDefault().post(new EvtPostLessonAnswersData("0", "答题卡提交成功!"));
            } else {
                // error
                EventBus.getDefault().post(new EvtPostLessonAnswersData("1", "答题卡提交失败!"));
            }
        } catch (Exception e) {
            // Network and parse failures get a different message from a server-side rejection, but
            // both carry status "1".
            EventBus.getDefault().post(new EvtPostLessonAnswersData("1", "答题卡提交失败,请检查网络连接!"));
        }

    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    public void sendGroupChat() {
        try {
            // Only element 0 is forwarded: for an array of three answers, the chat message
            // describes the first, and the other two reach the server only through the HTTP form.
            // An empty array sends nothing.
            JSONArray answersjo = new JSONArray(answers);
            if (answersjo != null && answersjo.length() > 0) {
                JSONObject itemdata = answersjo.optJSONObject(0);
                String itemId = itemdata.optString("itemId");

                JSONObject itemjo = new JSONObject();
                itemjo.put("itemId", itemId);
                itemjo.put("scoreId", itemdata.optString("scoreId"));
                itemjo.put("endtime", itemdata.optString("endtime"));
                itemjo.put("correct", itemdata.optString("correct"));
                itemjo.put("useranswer", itemdata.optString("useranswer"));
                // lessonId comes from the job's own field; the other five values are copied from
                // the first answer, with missing ones as empty strings.
                itemjo.put("lessonId", lessonId);

                EMMessage itemmsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                itemmsg.setChatType(EMMessage.ChatType.GroupChat);
                // The message goes to chatgroupId as a group chat.
                itemmsg.setReceipt(chatgroupId);

                CmdMessageBody cmdbody = new CmdMessageBody("kt11");
                itemmsg.addBody(cmdbody);

                // The built object travels as the data attribute beside the command body.
                itemmsg.setAttribute("data", itemjo);
                EMChatManager.getInstance().sendMessage(itemmsg, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.d("sendGroupChat", "onSuccess");
                        // Carries itemId, so the result event names which item was sent.
                        EventBus.getDefault().post(new EvtRcvPostEmChat("0", itemId));
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d("sendGroupChat", "onError");
                        EventBus.getDefault().post(new EvtRcvPostEmChat("1", itemId));
                    }
                });

            }//end of if(answersjo.length()>0){
        } catch (Exception e) {
            // A malformed answers string, or a first element that is not an object, lands here and
            // is only logged.
            Log.e("sendGroupChat", "onError", e);
        }
    }
}
