/*
 * Downloads the file attached to a chat file message and opens it when done. onCreate reads the
 * message body from the "msgbody" intent extra and starts a download from its remote URL to its
 * local path. The callbacks hop to the UI thread with runOnUiThread to update the progress bar, to
 * open the file and close the activity on success, or to remove the file, show the error and close
 * the activity on failure.
 */
package cn.evberel.student.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件（不是图片，声音等，其他文件（apk，excel等））
 * 
 */
public class ShowNormalFileActivity extends BaseActivity {
    private ProgressBar progressBar;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
        file = new File(messageBody.getLocalUrl());
        Map<String, String> maps = new HashMap<String, String>();
        // The share-secret header is added only when the message has a non-empty secret; otherwise
        // the download gets an empty header map.
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
            maps.put("share-secret", messageBody.getSecret());
        }
        EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps,
                new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // The file is opened before finish, while the activity context
                                // that launches the viewer is still active.
                                FileUtils.openFile(file, ShowNormalFileActivity.this);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress, String status) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onError(int error, final String msg) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Removes whatever was written to the local path before the
                                // failure, then shows the failure text followed by the message
                                // passed to the callback.
                                if (file != null && file.exists() && file.isFile())
                                    file.delete();
                                String st1 = getResources().getString(R.string.Failed_to_download_file);
                                Toast.makeText(ShowNormalFileActivity.this, st1 + msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                    }
                });
    }
}
