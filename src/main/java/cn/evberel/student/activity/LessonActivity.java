package cn.evberel.student.activity;

import cn.evberel.comm.activity.BaseActivity;

public class LessonActivity extends BaseActivity {
}
