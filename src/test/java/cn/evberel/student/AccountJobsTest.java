package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.evberel.comm.event.EvtLoginData;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetCheckPhoneData;
import cn.evberel.student.event.EvtGetEidtReghxData;
import cn.evberel.student.event.EvtGetRegisterData;
import cn.evberel.student.event.EvtResetPwdData;
import cn.evberel.student.job.CheckPhoneDataJob;
import cn.evberel.student.job.EidtReghxDataJob;
import cn.evberel.student.job.RegisterDataJob;
import cn.evberel.student.job.ResetWordDataJob;
import cn.evberel.student.job.UpdateAvatarDataJob;
import cn.evberel.student.job.UpdateTrueNameDataJob;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.path.android.jobqueue.Job;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** J17: the account jobs, queued as a caller would, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public Backend backend = new Backend();

	private final Backend.Events<EvtLoginData> logins = new Backend.Events<EvtLoginData>(EvtLoginData.class);

	@After
	public void tearDown() {
		logins.close();
		EMChatManager.getInstance().logout(null);
	}

	private static void queue(Job job) {
		MyApplication.getInstance().getJobManager().addJobInBackground(job);
	}

	/** The user as the server now answers a login with this password. */
	private static JSONObject serverUser(String uname, String pwd) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("uname", uname);
		form.put("pwd", pwd);
		JSONObject reply = new JSONObject(
				HttpUtil.postFormData("http://www.study-portal.example/service/stuLogin.jsp", form));
		return reply.optJSONObject("DATA");
	}

	@Test
	public void checkPhoneTellsAFreePhoneFromATakenOne() throws Exception {
		Backend.Events<EvtGetCheckPhoneData> events = new Backend.Events<EvtGetCheckPhoneData>(EvtGetCheckPhoneData.class);
		queue(new CheckPhoneDataJob("13900000001", "1"));
		EvtGetCheckPhoneData free = events.next();
		assertEquals("0", free.getResult_code());
		assertEquals("13900000001", free.getData());

		queue(new CheckPhoneDataJob("13800000001", "1"));
		EvtGetCheckPhoneData taken = events.next();
		assertEquals("1", taken.getResult_code());
		assertEquals("该手机号已注册!", taken.getResult_error());
		events.close();
	}

	@Test
	public void registeredUserCanLogInAndItsPhoneIsThenTaken() throws Exception {
		Backend.Events<EvtGetRegisterData> events = new Backend.Events<EvtGetRegisterData>(EvtGetRegisterData.class);
		queue(new RegisterDataJob("stu21", "13900000021", "1", "abc123"));
		EvtGetRegisterData done = events.next();
		assertEquals("0", done.getResult_code());
		assertNotNull(done.getUser().getId());

		MyApplication.getInstance().login("stu21", "abc123");
		assertEquals("0", logins.next().getResult_code());
		assertEquals(done.getUser().getId(), HXSDKHelper.getInstance().getUser().getId());

		queue(new RegisterDataJob("stu22", "13900000021", "1", "abc123"));
		EvtGetRegisterData refused = events.next();
		assertEquals("1", refused.getResult_code());
		assertNull(refused.getUser());
		events.close();
	}

	@Test
	public void eidtReghxCompletesTheRegistrationOfAKnownUserOnly() throws Exception {
		Backend.Events<EvtGetEidtReghxData> events = new Backend.Events<EvtGetEidtReghxData>(EvtGetEidtReghxData.class);
		queue(new EidtReghxDataJob("stu11"));
		EvtGetEidtReghxData done = events.next();
		assertEquals("0", done.getResult_code());
		assertEquals("注册成功！", done.getResult_error());
		assertEquals("1", serverUser("stu11", "123456").getString("reghx"));

		queue(new EidtReghxDataJob("nobody"));
		assertEquals("1", events.next().getResult_code());
		events.close();
	}

	@Test
	public void resetPasswordNeedsTheNameAndItsPhone() throws Exception {
		Backend.Events<EvtResetPwdData> events = new Backend.Events<EvtResetPwdData>(EvtResetPwdData.class);
		queue(new ResetWordDataJob("nobody", "13800000011", "1", "654321"));
		EvtResetPwdData unknown = events.next();
		assertEquals("1", unknown.getResult_code());
		assertEquals("用户名与手机号不符!", unknown.getResult_error());
		queue(new ResetWordDataJob("stu11", "13800000001", "1", "654321"));
		assertEquals("1", events.next().getResult_code());
		assertNotNull(serverUser("stu11", "123456"));

		queue(new ResetWordDataJob("stu11", "13800000011", "1", "654321"));
		EvtResetPwdData done = events.next();
		assertEquals("0", done.getResult_code());
		assertEquals("修改密码成功！", done.getResult_error());
		MyApplication.getInstance().login("stu11", "654321");
		assertEquals("0", logins.next().getResult_code());
		events.close();
	}

	@Test
	public void avatarAndTrueNameChangeWhatTheServerAnswers() throws Exception {
		queue(new UpdateAvatarDataJob("stu11", "http://www.study-portal.example/files/stu11.png"));
		queue(new UpdateTrueNameDataJob("stu11", "王小芳"));
		Backend.waitFor(new Backend.Condition() {
			@Override
			public boolean holds() throws Exception {
				JSONObject user = serverUser("stu11", "123456");
				return "王小芳".equals(user.optString("truename"))
						&& "http://www.study-portal.example/files/stu11.png".equals(user.optString("avatar"));
			}
		});
		MyApplication.getInstance().login("stu11", "123456");
		assertEquals("0", logins.next().getResult_code());
		assertEquals("王小芳", HXSDKHelper.getInstance().getUser().getTruename());
	}

	@Test
	public void logoutSignsOutOfChatAndForgetsTheUser() throws Exception {
		MyApplication.getInstance().login("stu01", "123456");
		assertEquals("0", logins.next().getResult_code());
		final AtomicBoolean done = new AtomicBoolean();
		MyApplication.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				done.set(true);
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(done.get());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertNull(HXSDKHelper.getInstance().getUser());
		assertNull(MyApplication.getInstance().getPassword());
	}
}
