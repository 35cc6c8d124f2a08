/*
 * Lists the documents of the lesson given in the host's "lesson" extra, with pull-down refresh and
 * pull-up paging keyed on the last item's "id". The documents are loaded by DocsDataJob and
 * delivered as EvtGetDocsData events. Tapping a document opens it with a system viewer if it is
 * already in Downloads/xer. Otherwise the file is queued with DownloadManager and a
 * CompleteReceiver is registered once, which later looks up the finished file's local URI and
 * opens it. getMIMEType picks a viewer type from the file extension. isInsideDir rejects titles
 * that resolve outside the download folder. onDestroy drops both the EventBus and receiver
 * registrations.
 */
package cn.evberel.student.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.activity.LessonsActivity;
import cn.evberel.student.adapter.DocsAdapter;
import cn.evberel.student.event.EvtGetDocsData;
import cn.evberel.student.job.DocsDataJob;

import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocsFragment extends Fragment {

	private List<JSONObject> mListItems;
	private PullToRefreshListView mPullRefreshListView;
	private DocsAdapter mAdapter;
	private JSONObject mParentParam;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_docs, container, false);
    }
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListItems = new ArrayList<JSONObject>();
		
		String lesson = getActivity().getIntent().getStringExtra("lesson");
		try{
			// On malformed JSON the fragment shows a toast, finishes the activity and returns
			// before it registers with the EventBus or queues any job.
			mParentParam = new JSONObject(lesson);
		}catch(JSONException e){
			Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		
		mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
		// Registration happens only after parsing succeeds and the list view is found.
		EventBus.getDefault().registerSticky(this);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().getJobManager().addJobInBackground(new DocsDataJob(mParentParam.optString("lessonId"),null,null));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// lastId stays null when the list is empty or the last item lacks "id". The
				// pull-up then repeats the first-page request.
				String lastId = null;
				if (mListItems.size() > 0) {
					try {
						lastId = mListItems.get(mListItems.size() - 1).getString("id");
					} catch (JSONException ex) {

					}
				}
				MyApplication.getInstance().getJobManager().addJobInBackground(new DocsDataJob(mParentParam.optString("lessonId"),null,lastId));
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of adapter indexes. The "title" of the item doubles as
				// the file name on disk.
				JSONObject o = (JSONObject) mAdapter.getItem(position-1);
				Intent it = new Intent(getActivity(), LessonsActivity.class);
				try{
					String filename=o.getString("title");
					String urlpath = o.getString("filepath");
					// A path without "://" is treated as relative and gets the fixed host prefix.
					// A full URL is used as is.
					if(urlpath.indexOf("://")<0)urlpath = "http://www.docs-host.example"+urlpath;

					DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlpath));
					// Both the existence check and the download destination point at
					// Downloads/xer/<title>, so a second tap after a finished download opens the
					// local copy.
					File dir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xer");
					File file=new File(dir,filename);
					// A title such as "../a.pdf" resolves to Downloads/a.pdf, which lies outside
					// Downloads/xer, so the tap is ignored.
					if(!isInsideDir(dir, file)){
						return;
					}
					if(file.exists()){
						Intent i = new Intent(Intent.ACTION_VIEW);
						Uri uri1 = Uri.parse("file://" + file.getPath());
						i.setDataAndType(uri1, getMIMEType(file));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// If no app can view this type, the ActivityNotFoundException is swallowed
						// and the tap has no visible effect.
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							
						}
					} else {
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xer/" + filename);
						request.setTitle(filename);
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						downloadManager.enqueue(request);
						
						// The receiver is created and registered only on the first download, then
						// kept until onDestroy. It hears completion broadcasts for every download,
						// not only this one.
						if (completeReceiver == null) {
							completeReceiver = new CompleteReceiver();
							getActivity().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						}
					}
				}catch(JSONException error){
					
				}
					
				it.putExtra("clasz", o.toString()); 
            }
			
			});
		MyApplication.getInstance().getJobManager().addJob(new DocsDataJob(mParentParam.optString("lessonId"),null,null));
	}
	
	public void onEventMainThread(EvtGetDocsData e){
		if (e.getResult_code().equals("0")) {

			JSONArray list = e.getList();
			
			if (list.length() == 0) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
			} else {
				if (e.isRefresh()) {
					mListItems.clear();
				}

				for (int i = 0; i < list.length(); i++) {
					try {
						mListItems.add(list.getJSONObject(i));
					} catch (JSONException ex) {
						Log.e(DocsFragment.class.getName(), ex.getMessage());
					}
				}
				
				if (mAdapter == null) {
					mAdapter = new DocsAdapter(getActivity(), mListItems);
					mPullRefreshListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		} else {
			Toast.makeText(getActivity(), e.getResult_error(), Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
    public void onDestroy() {
		EventBus.getDefault().unregister(this);
		try{
			// This runs even if no download was ever started. In that case completeReceiver is
			// null or unregistered and the resulting exception is ignored.
			getActivity().unregisterReceiver(completeReceiver);
		}catch(Exception e){
			
		}
		super.onDestroy();
    }
	
	/**
	 * Opens the finished download: it maps the broadcast's download id to a local URI through
	 * getFileUriByDownloadId, guesses the type and starts a viewer in a new task.
	 */
	class CompleteReceiver extends BroadcastReceiver {

        public CompleteReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
        	try{
	        	// A missing id defaults to -1. The query then finds no row, the path is null, and
	        	// the calls that follow throw into the catch, so nothing opens.
	        	long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	        	String filepath = getFileUriByDownloadId(completeDownloadId);
	        	//下载完毕后直接打开文件
	    		Uri uri = Uri.parse(filepath);
	    		// getMIMEType reads only the text after the last dot. Building the File from the
	    		// URI string therefore still gives the right extension.
	    		File vf = new File(filepath);
	    		String mimetype = getMIMEType(vf);
	    		Intent i = new Intent(Intent.ACTION_VIEW);
	    		i.setDataAndType(uri, mimetype);
	    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(i);
        	}catch(Exception e){
        		
        	}
        }
    }
	CompleteReceiver completeReceiver = null;
	Intent intent = new Intent();
	/**
	 * Compares canonical paths, so ".." segments are resolved first. A separator is appended to
	 * the base so that a sibling such as "xer2/f" does not pass as inside "xer". If either path
	 * cannot be resolved, the check fails.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
	
	/**
	 * Returns the COLUMN_LOCAL_URI of the first matching row. It returns null when no row matches
	 * or when any step throws.
	 */
	public String getFileUriByDownloadId(long downloadId) {
	    String uri = null;
	    try {
	    	DownloadManager mDownloadManager  = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
	    	
	        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	        Cursor cursor = mDownloadManager.query(query);
	        if (cursor.moveToFirst()) {
	            uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	        }
	        cursor.close();
	    } catch(Exception e) {
	    }
	    return uri;
	}
}
