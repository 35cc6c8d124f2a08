/*
 * Collects the signed-in user's real name, sex and organisation, prefills them from the stored
 * User, and submits them as a background job. The organisation is picked by walking a server tree.
 * Tapping the label requests the children of a fixed root, and each EvtGetAreaOrgData reply opens
 * a list dialog. A choice there either requests the next level or, at the last level, sets
 * selectedorgId and selectedorgname; the last level can also create a new org. complete() checks
 * the fields and posts PostEidtOrgDataJob, whose success event writes the values back into the
 * User and opens MainActivity. Replies arrive as EventBus events handled on the main thread, so
 * registering in onCreate and unregistering in onDestroy bound the whole flow.
 */
package cn.evberel.student.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.model.User;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetAreaOrgData;
import cn.evberel.student.event.EvtPostEidtOrgData;
import cn.evberel.student.event.EvtPostNewOrgData;
import cn.evberel.student.job.GetAreaOrgDataJob;
import cn.evberel.student.job.PostEidtOrgDataJob;
import cn.evberel.student.job.PostNewOrgDataJob;

import com.ypy.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;

public class FinishUserInfoActivity extends BaseActivity{

    private EditText et_username;
    private String truename;
    private TextView tv_org;
    /**
     * Id of the org to submit. It is set from the stored user, from a last-level pick, or from the
     * id returned for a created org; complete() refuses to submit while it is empty.
     */
    private String selectedorgId;
    /**
     * Id of the level the latest dialog lists. Its trailing zeros choose the dialog type, and a
     * created org is placed under it.
     */
    private String currentorgId;
    /**
     * Parent of the listed level, requested by each dialog's back button.
     */
    private String currentorgparentId;
    /**
     * "1" or "2" from the radio group. It stays null until a button is checked, and while it is
     * null complete() will not submit.
     */
    private String sex;
    private String currentorgname;
    private String selectedorgname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishuserinfo);

        et_username=(EditText)findViewById(R.id.et_username);
        // Sticky registration also delivers any sticky event already posted for the handled event
        // types, not only later ones.
        EventBus.getDefault().registerSticky(this);

        RadioGroup rgGroup=(RadioGroup) findViewById(R.id.sex_rgroup);
        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // There is no default case, so any other id leaves sex unchanged.
                switch (checkedId){
                    case R.id.sex_man:
                        sex="1";
                        break;
                    case R.id.sex_woman:
                        sex="2";
                }
            }
        });

        tv_org=(TextView)findViewById(R.id.tv_org);
        tv_org.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each tap restarts the walk from the same fixed root id rather than the last
                // level shown; the reply is handled by onEventMainThread(EvtGetAreaOrgData).
                parentId="100000";
                MyApplication.getInstance().getJobManager().addJob(new GetAreaOrgDataJob(parentId));
			}
		});


        // Prefill from the stored user. A null or empty field leaves its view and the selection
        // untouched.
        User user = HXSDKHelper.getInstance().getUser();
        if(user.getTruename()!=null &&user.getTruename().length()>0){
            et_username.setText(user.getTruename());
        }
        if(user.getOrgpath()!=null &&user.getOrgpath().length()>0){
            tv_org.setText(user.getOrgpath());
            // A stored org counts as a selection, so complete() can submit without opening the
            // picker.
            selectedorgId=user.getOrgId();
            selectedorgname=user.getOrgpath();
        }
        if(user.getSex()!=null &&user.getSex().length()>0){
            // Any non-empty value other than "1" checks the woman button. Checking a button fires
            // the group listener registered above, which sets sex, so that listener must be in
            // place before this runs.
            if(user.getSex().equals("1")){
                RadioButton bt=(RadioButton)rgGroup.findViewById(R.id.sex_man);
                bt.setChecked(true);
            }else{
                RadioButton bt=(RadioButton)rgGroup.findViewById(R.id.sex_woman);
                bt.setChecked(true);
            }
        }
    }


    private String parentId;

    /**
     * Checks name, then sex, then org, stopping at the first empty one with a toast; only the name
     * check moves focus. When all three are set it only queues the job. The stored user changes
     * later in the EvtPostEidtOrgData handler, which reads truename, sex and selectedorgId from
     * the fields at that time.
     */
    public void complete(View view) {
        truename= et_username.getText().toString();
        if (TextUtils.isEmpty(truename)) {
            Toast.makeText(this, R.string.username_empty, Toast.LENGTH_SHORT).show();
            et_username.requestFocus();
            return;
        } else{
            if(TextUtils.isEmpty(sex)){
                Toast.makeText(this , R.string.sex_empty, Toast.LENGTH_SHORT).show();
                return;
            }else {
                if(TextUtils.isEmpty(selectedorgId)){
                    Toast.makeText(this , R.string.org_empty, Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    User user=HXSDKHelper.getInstance().getUser();
                    MyApplication.getInstance().getJobManager().addJob(new PostEidtOrgDataJob(selectedorgId, user.getId(), truename, sex));
                }
            }
		}
    }

    /**
     * 提交完个人信息后，进入
     * @param e
     */
    public void onEventMainThread(EvtPostEidtOrgData e) {
        // "0" means success. The name is stored as both true name and nickname, the user is saved
        // back, and the screen is replaced by MainActivity. Any other code shows the server's
        // error text and keeps the screen open.
        if (e.getResult_code().equals("0")) {
            User user= HXSDKHelper.getInstance().getUser();
            user.setTruename(truename);
            user.setNickname(truename);
            user.setSex(sex);
            user.setOrgId(selectedorgId);
            user.setOrgpath(selectedorgname);
            HXSDKHelper.getInstance().setUser(user);
            startActivity(new Intent(FinishUserInfoActivity.this, MainActivity.class));
            FinishUserInfoActivity.this.finish();
        } else {
            Toast.makeText(this,e.getResult_error(),Toast.LENGTH_SHORT).show();
        }
    }



    public void onEventMainThread(EvtPostNewOrgData e) {
        if (e.getResult_code().equals("0")) {
            // A newly created org only becomes the selection, its name (shown on the label) with
            // its id, once the server returns its id. Until then, complete() may still submit the
            // previous selection.
            selectedorgId=e.getData();
            selectedorgname=tv_org.getText().toString();
        } else {
            Toast.makeText(this,e.getResult_error(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择机构
     * @param e
     */
    public void onEventMainThread(EvtGetAreaOrgData e) {
        // Splits the list into parallel ids and names arrays so that a dialog row index maps
        // straight to an id.
        if (e.getResult_code().equals("0")) {
            JSONArray orgs=e.getList();
            currentorgname=e.getName();
            currentorgId=e.getOrgId();
            currentorgparentId=e.getParentId();
            String[] ids=new String[orgs.length()];
            String[] names=new String[orgs.length()];
            for(int i=0;i<orgs.length();i++){
                // A malformed entry leaves its slot null and the loop continues.
                try {
                    ids[i]=orgs.getJSONObject(i).getString("id");
                    names[i]=orgs.getJSONObject(i).getString("name");
                } catch (JSONException e1) {
                }
            }
            // The listed level's id picks the dialog. An id ending in "0000" (e.g. "120000") takes
            // this branch, one ending only in "00" (e.g. "120100") the next, and any other (e.g.
            // "120101") the last. The order of checks matters because every "0000" id also ends in
            // "00".
            if(currentorgId.endsWith("0000")){
                //省
                final AlertDialog dialog = new AlertDialog.Builder(FinishUserInfoActivity.this)
                    .setItems(names, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // At this level a pick only drills down: the child id is requested,
                            // and its reply re-enters this handler with a new dialog.
                            currentorgId=ids[which];
                            MyApplication.getInstance().getJobManager().addJob(new GetAreaOrgDataJob(currentorgId));
                            dialog.dismiss();
                        }})
                    .setTitle(currentorgname)
                    .setNegativeButton("返回上层", null)
                    .show();
                // Replacing the button's listener after show() lets a tap keep the dialog open
                // when there is no parent; a listener given to the builder always dismisses the
                // dialog.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentorgparentId==null||currentorgparentId.length()==0){
                            Toast.makeText(FinishUserInfoActivity.this, "没有上层目录", Toast.LENGTH_SHORT).show();
                        }else {
                            MyApplication.getInstance().getJobManager().addJob(new GetAreaOrgDataJob(currentorgparentId));
                            dialog.dismiss();
                        }
                    }
                });
            }else if(currentorgId.endsWith("00")){
                //市
                final AlertDialog dialog = new AlertDialog.Builder(FinishUserInfoActivity.this)
                    .setItems(names, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            currentorgId=ids[which];
                            MyApplication.getInstance().getJobManager().addJob(new GetAreaOrgDataJob(currentorgId));
                            dialog.dismiss();
                        }})
                    .setTitle(currentorgname)
                    .setNegativeButton("返回上层", null)
                    .show();
                // Here the back button requests the parent without checking it first.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            MyApplication.getInstance().getJobManager().addJob(new GetAreaOrgDataJob(currentorgparentId));
                            dialog.dismiss();
                    }
                });
            }else{
                //区
                View view=getLayoutInflater().inflate(R.layout.dialog_org, null);
                final AlertDialog dialog = new AlertDialog.Builder(FinishUserInfoActivity.this)
                    .setItems(names, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this level commits a selection, and the label shows the chosen
                            // name.
                            selectedorgname=names[which];
                            tv_org.setText(selectedorgname);
                            selectedorgId=ids[which];
                            dialog.dismiss();
                        }
                    })
                    .setView(view)
                    .setTitle(currentorgname)
                    .setNegativeButton("返回上层", null)
                    .show();

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            MyApplication.getInstance().getJobManager().addJob(new GetAreaOrgDataJob(currentorgparentId));
                            dialog.dismiss();
                    }
                });

                Button bt=(Button)view.findViewById(R.id.addorg);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a second dialog for the new name and closes the list dialog;
                        // namelist keeps this level's names for the duplicate check.
                        AlertDialog.Builder builder = new AlertDialog.Builder(FinishUserInfoActivity.this);
                        final EditText editText = new EditText(FinishUserInfoActivity.this);
                        final String[] namelist=names;
                        builder.setTitle(R.string.input_org);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setView(editText);
                        builder.setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null);
                        final AlertDialog dialog2 = builder.create();
                        dialog2.show();

                        // A custom positive listener lets a duplicate name keep the input dialog
                        // open instead of closing it.
                        dialog2.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String orgname=editText.getText().toString();
                                // Names are compared exactly against those listed at this level
                                // only.
                                for(int i=0;i<namelist.length;i++){
                                    if(namelist[i].equals(orgname)){
                                        Toast.makeText(FinishUserInfoActivity.this,"不能创建相同的机构！",Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                // The new org is created under the currently shown org. The label
                                // updates at once, but selectedorgname and selectedorgId change only
                                // when EvtPostNewOrgData reports success.
                                MyApplication.getInstance().getJobManager().addJob(new PostNewOrgDataJob(orgname,currentorgId));
                                tv_org.setText(orgname);
                                dialog2.dismiss();
                            }
                        });

                        dialog.dismiss();
                    }
                });
            }

        } else {
            Toast.makeText(this,e.getResult_error(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
