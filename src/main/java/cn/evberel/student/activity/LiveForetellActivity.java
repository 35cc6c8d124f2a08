/*
 * Shows one live session from the JSON string in the "live" extra: a picture, title, owner, class
 * name, start time and description, each read with optString into a single layout.
 */
package cn.evberel.student.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.R;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveForetellActivity extends BaseActivity{
	public ImageView pic;
	public TextView title;
	public TextView owner;
	public TextView starttime;
	public TextView content;
	public TextView claszName;
	private Context context;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		String strLive = this.getIntent().getStringExtra("live");
		JSONObject liveObj = null;
		try {
			liveObj = new JSONObject(strLive);
		} catch (JSONException e) {
			// On a parse error the stack trace is printed and liveObj stays null.
			e.printStackTrace();
		}
        // The layout must be set before getContent, whose findViewById lookups depend on it.
        setContentView(R.layout.row_liveforetell);       
        getContent(liveObj);
		
	}
	
	public void getContent(JSONObject j){
		pic = (ImageView)findViewById(R.id.livepic);
		title = (TextView)findViewById(R.id.livetitle);
		owner = (TextView)findViewById(R.id.owner);
		claszName = (TextView)findViewById(R.id.claszname);
		starttime = (TextView)findViewById(R.id.livestrattime);
		content = (TextView)findViewById(R.id.content);
		String livepic = j.optString("picurl");
		// optString returns an empty string for a missing key, so an absent picurl shows
		// default_image2. Otherwise default_image is the placeholder while Picasso loads the URL.
		if (livepic != null && livepic.length() > 0) {
			Picasso.with(context).load(livepic)
					.placeholder(R.drawable.default_image).into(pic);
		} else {
			Picasso.with(context).load(R.drawable.default_image2).into(pic);
		}
		// Any missing field shows as empty text.
		String livetitle = j.optString("livetitle");
		title.setText(livetitle);
		String own = j.optString("owner");
		owner.setText(own);
		String claszname = j.optString("claszName");
		claszName.setText(claszname);
		String stime = j.optString("starttime");
		starttime.setText(stime);
		String contentText = j.optString("content");
		content.setText(contentText);
	}

}
