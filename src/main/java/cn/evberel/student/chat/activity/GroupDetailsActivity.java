package cn.evberel.student.chat.activity;

import cn.evberel.comm.activity.BaseActivity;

public class GroupDetailsActivity extends BaseActivity {
}
