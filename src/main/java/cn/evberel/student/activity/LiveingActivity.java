package cn.evberel.student.activity;

import cn.evberel.comm.activity.BaseActivity;

public class LiveingActivity extends BaseActivity {
}
