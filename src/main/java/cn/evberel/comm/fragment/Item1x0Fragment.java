/*
 * Shows one composite question whose HTML body holds "___" blanks, one blank per child
 * sub-question, and lets the user pick a sub-question by tapping its blank. onCreateView inflates
 * the containers, and onActivityCreated fills them through inflaterItemView: the title, one answer
 * view per child, optional content entries, the HTML body, optional right-answer text and the
 * confirm view. setContentAndAnserView redraws each blank as a letter image that reflects the
 * child's selection, whether it is focused, and, when bit 2 of flag is set, whether it matches the
 * correct answer. A tap on a blank posts a sticky EvtItem1x0Refresh through EventBus.
 * onEventMainThread then updates the focused index, redraws the body and shows only that child's
 * answer view.
 */
package cn.evberel.comm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.event.EvtItem1x0Refresh;
import cn.evberel.comm.model.Item11;
import cn.evberel.comm.model.Item1x0;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.InputView;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.student.R;

import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Fields used here without a declaration (item, flag, position, inflater, v_inputs and the
 * item_container_* layouts other than the three declared below) are inherited from ItemFragment.
 */
public class Item1x0Fragment extends ItemFragment {

    /**
     * Set in onAttach and used only to build the confirm view at the end of inflaterItemView.
     */
    private Context context;

    /**
     * Public no-argument constructor that the fragment framework can use when it recreates the
     * fragment; flag then keeps whatever default ItemFragment gives it.
     */
    public Item1x0Fragment() {
    }

    /**
     * flag is passed to ItemFragment; in this class only its bit with value 2 is tested, which
     * turns on right-answer display and grading of the blank images.
     */
    public Item1x0Fragment(int flag) {
        super(flag);
    }

    @Override
    public void onAttach(Activity activity) {
        // The context is captured before super.onAttach, so it is available to everything that
        // runs later in the lifecycle, including inflaterItemView.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Panel that onEventMainThread shows after a blank is chosen and that the close button hides
     * again.
     */
    protected LinearLayout item_container_bottom;
    /**
     * Label that shows the 1-based number of the focused sub-question, for example 第3题: after the
     * third blank is tapped.
     */
    protected TextView item_container_item_index;
    /**
     * Holds one answer view per child, added in child order, so child view j belongs to the blank
     * with subIdx j; onEventMainThread relies on this matching.
     */
    protected LinearLayout item_container_item_item1x0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for inflaterItemView, which runs later from onActivityCreated and inflates all of
        // its sub-views with this inflater.
        this.inflater = inflater;

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
        item_container_answer = (LinearLayout) view.findViewById(R.id.item_container_answer);
        item_container_makesure = (LinearLayout) view.findViewById(R.id.item_container_makesure);
        item_container_audit = (LinearLayout) view.findViewById(R.id.item_container_audit);
        item_container_rightanswer = (LinearLayout) view.findViewById(R.id.item_container_rightanswer);
        item_container_bottom = (LinearLayout) view.findViewById(R.id.item_container_bottom);

        item_container_item_index = (TextView) view.findViewById(R.id.item_index);
        item_container_item_item1x0 = (LinearLayout) view.findViewById(R.id.item1x0);

        // The close button makes the bottom panel INVISIBLE rather than GONE, so the panel keeps
        // its space in the layout.
        Button btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_container_bottom.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    /**
     * item cast to Item1x0, kept so that setContentAndAnserView and the answer listener can reach
     * the children.
     */
    private Item1x0 myItem;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is built here rather than in onCreateView, after the containers exist and after
        // the activity is created, since the content builders use getActivity().
        inflaterItemView();
    }

    public void inflaterItemView() {
        // Requires that the inherited item is an Item1x0; any other type throws ClassCastException
        // here.
        myItem = (Item1x0) item;

        // Inflated with a null parent, so the layout parameters from the title layout's root are
        // not applied before addView.
        View v_title = inflater.inflate(R.layout.fragment_item_title, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        tv_title.setText(item.getStype());
        item_container_head.addView(v_title);
        // The child views are added in list order, which fixes the indexes that the blanks and
        // onEventMainThread use.
        List<ItemBase> list = myItem.getChildren();
        if (list != null) {
            for (ItemBase o : list) {
                // Each child builds its own answer view from this fragment and flag; these views
                // start visible and are reduced to a single visible one when a blank is tapped.
                View view = o.getAnwserView(this, flag);
                item_container_item_item1x0.addView(view);
            }
        }
        // Each content entry is a JSON object string. Only its first key is read, deciding text,
        // image or audio. Other keys and unknown types are ignored, and malformed entries are
        // skipped with their error printed. All entries go into a single input view, which is added
        // once after the loop.
        if (myItem.getC_contents() != null && myItem.getC_contents().size() > 0) {
            ItemInputView iv = new ItemInputView(this, 0, 0, false);
            for (String s : myItem.getC_contents()) {
                try {
                    JSONObject j = new JSONObject(s);
                    String key = j.keys().next();
                    if (key.equals("text")) {
                        iv.setText(j.getString(key));
                    } else if (key.equals("img")) {
                        iv.setImage(InputView.makeUrl(j.getString(key)));
                    } else if (key.equals("audio")) {
                        iv.setVoice(InputView.makeUrl(j.getString(key)), "播放录音");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            item_container_body.addView(iv);
            // The combined input view is also added to the inherited v_inputs list, alongside its
            // place in the body container.
            v_inputs.add(iv);
        }

        // The HTML body is built only when c_content is non-empty; otherwise tv_body and msp stay
        // null and no blanks are drawn.
        if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
            View v_body = inflater.inflate(R.layout.fragment_item_body, null);
            item_container_body.addView(v_body);
            tv_body = (TextView) v_body.findViewById(R.id.item_body);
            // URLImageGetter receives tv_body so images in the HTML can be fetched into that view;
            // the result is cast to SpannableStringBuilder so spans can be added to it later.
            msp = (SpannableStringBuilder) Html.fromHtml(myItem.getC_content(),
                    new URLImageGetter(getActivity(), tv_body), null);
            // First draw; currentsubidx is still 0 here, so the first blank is shown as the
            // focused one.
            setContentAndAnserView();
            // Whenever a child's answer changes, the whole body is redrawn, so the blank images
            // follow the new selection.
            myItem.setOnAnswerChangedListener(new ItemBase.OnAnswerChangedListener() {
                @Override
                public void onAnswerChanged(int subIdx) {
                    setContentAndAnserView();
                }
            });
        }
        // Bit 2 of flag adds a right-answer heading; the same bit controls the right-answer
        // entries below and the error images in setContentAndAnserView.
        if ((flag & 2) > 0) {
            View v_title2 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title2 = (TextView) v_title2.findViewById(R.id.item_title);
            tv_title2.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title2);
        }

        // Reads getChildren again without the null check used above, so the list is expected to be
        // non-null once the earlier loop has run.
        List<ItemBase> children = myItem.getChildren();
        // 1-based counter over all children, including children that are not Item11, so the
        // numbers stay aligned with the blank order.
        int q = 0;
        for (ItemBase subItem : children) {
            q++;
            if (subItem instanceof Item11) {
                Item11 subItem11 = (Item11) subItem;
                if ((flag & 2) > 0) {
                    item_container_rightanswer.setVisibility(View.VISIBLE);
                    // q is incremented before this test, so it is at least 1 here and every Item11
                    // child gets a number label such as 第2题:.
                    if (q > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("第" + q + "题:");
                        item_container_rightanswer.addView(v_text);
                    }
                    if (subItem11.getC_answer() != null && subItem11.getC_answer().size() > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        // Shows the correct-answer set through its toString form; an empty or null
                        // set adds no line.
                        tv_text.setText(subItem11.getC_answer().toString());
                        item_container_rightanswer.addView(v_text);
                    }
                    // The second tip text is added only when it is non-empty.
                    if (subItem11.getC_tip2() != null && subItem11.getC_tip2().length() > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem11.getC_tip2());
                        item_container_rightanswer.addView(v_text);
                    }
                }
            }

        }

        // The confirm view comes from the item and receives the context captured in onAttach
        // together with flag.
        item_container_makesure.addView(myItem.getMakeSureView(context, flag));


    }

    private TextView tv_body;
    private SpannableStringBuilder msp;

    /**
     * Finds every "___" in the rendered body. Each occurrence becomes a clickable blank, and most
     * get an image chosen from the matching child's state. The body is then pushed back into
     * tv_body. It runs on first build, on each answer change and on each blank tap, and it needs
     * msp and tv_body to be set, which only happens when c_content is non-empty.
     */
    public void setContentAndAnserView() {
        String myText = msp.toString(); // 通过传入的html内容生成显示的内容
        // Only one marker pattern is searched, and its length of 3 sets the span width used below.
        String[] mySubString = {"___"};
        // set the search index
        int searchIndex = 0;
        // subIdx counts the blanks from 0 in text order and is used as the child index, so blank k
        // pairs with child k.
        int subIdx = 0;
        for (String es : mySubString) {
            // Example: for the text a___b___ the first match is at 1; the next search starts at 1
            // + 3 = 4 and finds 5, so the blanks get subIdx 0 and 1.
            searchIndex = myText.indexOf(es);
            while (searchIndex > -1) {

                // set the span
                try {
                    // The clickable span carries this fragment's position and the blank index; it
                    // is set before anything that can throw, so even a blank without a matching
                    // child stays tappable.
                    msp.setSpan(new MyClickableSpan(position, subIdx), searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // If there are more blanks than children, get throws, and the empty catch
                    // below skips the image for that blank.
                    ItemBase subItem = myItem.getChildren().get(subIdx);
                    if(subItem instanceof Item11){
                        String answer = "";
                        String answer2 = "";
                        // a_selection is the user's selection and c_answer is the correct answer;
                        // if either set is null, the loop throws and the catch leaves the blank
                        // without an image.
                        Set<String> set = ((Item11)subItem).getA_selection();
                        Set<String> set2 = ((Item11)subItem).getC_answer();
                        // After each loop only the last non-null element seen is kept, so a
                        // single-choice set such as {B} gives B, and an empty set leaves an empty
                        // string.
                        for(String str:set){
                            if(str!=null){
                                answer = str;
                            }
                        }
                        for(String str2:set2){
                            if(str2!=null){
                                answer2 = str2;
                            }
                        }
                        // Letters A to G each have their own pair of images. The one variant marks
                        // the focused blank (currentsubidx equals subIdx) and the zero variant
                        // marks the others. With flag bit 2 set, the _error variant is used when
                        // the selection differs from the correct answer. Example: a selection of C
                        // with a correct answer of D, shown unfocused in grading mode, uses
                        // item_select_c0_error.
                        if(answer.equals("A")){
                            // The focused blank gets the one variant, and in grading mode its
                            // error form when the letters differ.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                // Grading uses the same comparison for the focused and the
                                // unfocused case; only the image pair changes.
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_a1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_a1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_a1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_a0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_a0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_a0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else if(answer.equals("B")){
                            // Same choice as for A, with the B images.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_b1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_b1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_b1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_b0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_b0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_b0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else if(answer.equals("C")){
                            // Same choice as for A, with the C images.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_c1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_c1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_c1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_c0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_c0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_c0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else if(answer.equals("D")){
                            // Same choice as for A, with the D images.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_d1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_d1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_d1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_d0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_d0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_d0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else if(answer.equals("E")){
                            // Same choice as for A, with the E images.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_e1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_e1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_e1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_e0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_e0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_e0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else if(answer.equals("F")){
                            // Same choice as for A, with the F images.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_f1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_f1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_f1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_f0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_f0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_f0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else if(answer.equals("G")){
                            // Same choice as for A, with the G images.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = null;
                                if ((flag & 2) > 0) {
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_g1);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_g1_error);
                                    }
                                } else {
                                    imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_g1);
                                }
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                if ((flag & 2) > 0) {
                                    ImageSpan imgSpan = null;
                                    if (answer.equals(answer2)) {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_g0);
                                    } else {
                                        imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_g0_error);
                                    }
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                } else {
                                    ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_g0);
                                    msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }else{
                            // No selection, or a value outside A to G, shows the empty image in
                            // its focused or unfocused form and is never marked as an error.
                            if(currentsubidx==subIdx) {
                                ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_empty1);
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }else{
                                ImageSpan imgSpan = new ImageSpan(getActivity(), cn.evberel.commlib.R.drawable.item_select_empty0);
                                msp.setSpan(imgSpan, searchIndex, searchIndex + mySubString[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // reset the search index, start from current search + length of the
                // subString
                searchIndex = myText.indexOf(es, searchIndex + mySubString[0].length());
                // Each match advances subIdx by exactly one, whether or not an image was set, so
                // the indexes stay tied to text order.
                subIdx++;
            }
        }
        // Setting msp again makes the text view show the spans just added.
        tv_body.setText(msp);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans; without it the
        // blanks would not react.
        tv_body.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Index of the focused blank. It starts at 0 and is changed only by onEventMainThread.
     */
    private int currentsubidx;

    /**
     * Inner class, so its own position field hides the fragment's position and keeps the value
     * given at creation.
     */
    class MyClickableSpan extends ClickableSpan {
        int position;
        int subIdx;

        public MyClickableSpan(int position, int subIdx) {
            this.position = position;
            this.subIdx = subIdx;
        }

        @Override
        public void onClick(View widget) {
            // The event is posted as sticky, so the bus keeps it and hands it to any subscriber
            // that later registers with registerSticky, including this fragment after it restarts.
            EventBus.getDefault().postSticky(new EvtItem1x0Refresh(position, subIdx));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers the last sticky refresh again, which restores the
        // focused blank when the fragment becomes visible once more.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering in onStop stops events for this fragment while it is not visible; taps
        // only happen while it is visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread, which the view changes below need.
     */
    public void onEventMainThread(EvtItem1x0Refresh e) {
        try {
            // Every registered instance receives every refresh, so the position check limits the
            // handling to the fragment whose blank was tapped.
            if (position == e.getPosition()) {
                // The label is 1-based: a tap on subIdx 2 shows 第3题:.
                item_container_item_index.setText("第" + (e.getSubIdx() + 1) + "题:");
                // The focus is stored before the redraw, so the tapped blank is drawn with its
                // focused image.
                currentsubidx = e.getSubIdx();
                setContentAndAnserView();

                // Shows only the child answer view whose index equals the tapped blank and hides
                // the rest with GONE; this works because the views were added in child order.
                int count = item_container_item_item1x0.getChildCount();
                for (int j = 0; j < count; j++) {
                    View view = item_container_item_item1x0.getChildAt(j);
                    if (j == e.getSubIdx()) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
                // Brings back the bottom panel that the close button may have hidden.
                item_container_bottom.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any exception in the handling is printed and not thrown on, so a failed refresh
            // leaves the current screen as it is.
            ex.printStackTrace();
        }
    }

}
