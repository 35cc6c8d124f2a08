/*
 * Binds a list of Sound entries to dialog rows, each showing a name, a line of text, an optional
 * score and a set of controls. Rows reuse their child views through a ViewHolder stored in the
 * view's tag. Which controls show depends on state read from the hosting Item04Fragment
 * (currentPosition, isGlobal, isGlobalPlaying, currentActor). Rows reflect changes to that state
 * only when getView runs again. All buttons share the fragment's onclick listener.
 */
package cn.evberel.comm.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evberel.comm.fragment.Item04Fragment;
import cn.evberel.comm.ifly.Sound;
import cn.evberel.comm.utils.ColorPhrase;
import cn.evberel.student.R;

import java.util.List;

public class DialogAdapter extends BaseAdapter {
	private Context context;
	private List<Sound> list = null;
	/**
	 * Scratch reference overwritten on every getView call, so afterwards it holds the last row
	 * bound, not a selected one.
	 */
	Sound item =  null;
	private Item04Fragment fragment;


	/**
	 * Passing any Fragment other than Item04Fragment throws ClassCastException; the list is kept
	 * by reference, so getCount and getView always read its current contents.
	 */
	public DialogAdapter(Fragment fragment,List<Sound> soundList) {
		this.context = fragment.getActivity();
		this.fragment=(Item04Fragment) fragment;
		this.list = soundList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position).getScontent();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list view attaches rows itself.
			convertView= LayoutInflater.from(context).inflate(R.layout.fragment_dailog_row,parent, false);
		}
		
		// A freshly inflated row has no tag yet, so the holder is built once per view and reused
		// when the view is recycled.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.dialog_text 			= (TextView) convertView.findViewById(R.id.dialog_text);
			holder.dialog_actor 		= (TextView) convertView.findViewById(R.id.dialog_actor);
			holder.dialog_single_test 	= (RelativeLayout) convertView.findViewById(R.id.dialog_single_test);
			holder.dialog_single_eval 	= (Button) convertView.findViewById(R.id.dialog_single_eval);
			holder.dialog_single_tts 	= (Button) convertView.findViewById(R.id.dialog_single_tts);
			holder.dialog_single_player	= (Button) convertView.findViewById(R.id.dialog_single_player);
			holder.dialog_result		= (TextView) convertView.findViewById(R.id.dialog_result);
			holder.dialog_probar		= (ProgressBar) convertView.findViewById(R.id.dialog_probar);
			holder.dialog_eval			= (ProgressBar) convertView.findViewById(R.id.dialog_eval);
			convertView.setTag(holder);
		}
		
		item = list.get(position);
		holder.dialog_actor.setText(item.getName());
		holder.dialog_text.setText("");
		// Non-empty error content takes priority over plain content and is passed through
		// ColorPhrase with "{}" separators, one color for inner and one for outer parts.
		if(item.getErContent()!=null && !item.getErContent().equals("")){
			CharSequence chars = ColorPhrase.from(item.getErContent()).withSeparator("{}").innerColor(0xffe6454a).outerColor(0xff666666).format();
			holder.dialog_text.setText(chars);
		}else{
			holder.dialog_text.setText(item.getScontent());
		}
		if(item.getResult()==null || item.getResult().isEmpty()){
			holder.dialog_result.setVisibility(View.INVISIBLE);
			holder.dialog_single_player.setVisibility(View.INVISIBLE);
		}else{
			// The result is parsed and rounded up, e.g. "87.3" becomes 88.0 and shows "88.0 分"; a
			// non-numeric result throws NumberFormatException.
			holder.dialog_result.setText(Math.ceil(Double.parseDouble(item.getResult())) + " 分");
			holder.dialog_result.setVisibility(View.VISIBLE);
			holder.dialog_single_player.setVisibility(View.VISIBLE);
		}
		
		// Only the row at currentPosition shows extra controls: in single mode the test panel, in
		// global mode while playing the eval bar for the row named currentActor and the progress
		// bar for any other name.
		if(position==fragment.currentPosition){
			if(fragment.isGlobal==false){
				holder.dialog_single_test.setVisibility(View.VISIBLE);
				holder.dialog_eval.setVisibility(View.GONE);
				holder.dialog_probar.setVisibility(View.GONE);
			}else{
				holder.dialog_single_test.setVisibility(View.GONE);
				if(fragment.isGlobalPlaying==true){
					if(fragment.currentActor!=null && fragment.currentActor.equals(item.getName())){
						holder.dialog_eval.setVisibility(View.VISIBLE);
						holder.dialog_probar.setVisibility(View.GONE);
					}else{
						holder.dialog_eval.setVisibility(View.GONE);
						holder.dialog_probar.setVisibility(View.VISIBLE);
					}
				}else{
					holder.dialog_eval.setVisibility(View.GONE);
					holder.dialog_probar.setVisibility(View.GONE);
				}
			}
		}else{
			holder.dialog_single_test.setVisibility(View.GONE);
			holder.dialog_eval.setVisibility(View.GONE);
			holder.dialog_probar.setVisibility(View.GONE);			
		}

		// The row position in each button's tag lets the shared listener tell which row was
		// tapped.
		if(fragment.onclick!=null){		
			holder.dialog_single_eval.setOnClickListener(fragment.onclick);
			holder.dialog_single_tts.setOnClickListener(fragment.onclick);
			holder.dialog_single_player.setOnClickListener(fragment.onclick);
			holder.dialog_single_eval.setTag(position);
			holder.dialog_single_tts.setTag(position);
			holder.dialog_single_player.setTag(position);
		}
		return convertView;
	}

	/**
	 * Caches child views so findViewById runs only when a row view is first bound.
	 */
	private class ViewHolder {
		public TextView dialog_text,dialog_actor,dialog_result;
		public ProgressBar dialog_probar,dialog_eval;
		public Button dialog_single_eval,dialog_single_tts,dialog_single_player;
		public RelativeLayout dialog_single_test;

	}

}
