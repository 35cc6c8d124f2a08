/*
 * Models a single-choice question: it reads the question text, options and correct answer codes
 * from JSON, restores any saved pick, renders the options as a radio group and scores the pick. A
 * top-level item parses the `content` string, while a child built by a parent parses the JSON
 * object it is given. `a_selection` is shared state: parsing fills it, a radio click replaces it
 * with one option code, `markAnswerState` derives `answerstate` from it, and `genUseranswer`
 * serialises it and compares it with `c_answer`.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.evberel.student.R;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item13 extends ItemBase implements RadioGroup.OnCheckedChangeListener {
    private static final long serialVersionUID = 1L;

    private String c_content = null;
    private List<String> c_contents = null;
    /**
     * Correct option codes; a set, so `genUseranswer` can compare it with `a_selection` without
     * regard to order or duplicates.
     */
    private Set<String> c_answer = null;
    private String c_tip2 = null;
    private List<String> c_selection = null;

    /**
     * Option codes the user picked, in insertion order. After a radio click it holds at most one
     * code.
     */
    private Set<String> a_selection = null;

    public Item13(JSONObject json) {
        super(json);
        this.parser();
    }

    /**
     * A null parent means a top-level item parsed from its `content` string. Otherwise the passed
     * object is read directly, with the saved answer as a `useranswer` array that the parent has
     * injected.
     */
    public Item13(JSONObject json, int idx, ItemBase parent) {
        super(json, idx, parent);
        if (parent == null)
            this.parser();
        else
            this.parser(json);
    }

    /**
     * Any JSONException here is only logged. Fields assigned before the failing step keep their
     * values, and those after it keep their old values.
     */
    public void parser() {
        try {
            JSONObject json = new JSONObject(content);
            c_content = json.optString("content");
            JSONArray array = json.optJSONArray("contents");
            if (array != null) {
                c_contents = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String cs = array.optString(i);
                    c_contents.add(cs);
                }
            }
            c_tip2 = json.optString("tip2");
            // Created even when `selection` is absent, so `getAnwserView` then draws an empty
            // group instead of skipping.
            c_selection = new ArrayList<String>();
            array = json.optJSONArray("selection");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String sel = array.optString(i);
                    c_selection.add(sel);
                }
            }
            c_answer = new LinkedHashSet<String>();
            array = json.optJSONArray("answer");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String sel = array.optString(i);
                    c_answer.add(sel);
                }
            }
        } catch (JSONException e) {
            Log.e(Item13.class.getName(), e.getMessage());
        }
        // Rebuilt outside the first try, so a malformed `content` still leaves a non-null
        // selection for `getAnwserView` and `onCheckedChanged`.
        a_selection = new LinkedHashSet<String>();
        if (useranswer != null && useranswer.length() > 0) {
            try {
                // `useranswer` is a JSON array string, the format `genUseranswer` writes, e.g.
                // "[\"B\"]" restores the set {B}.
                JSONArray array = new JSONArray(useranswer);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String sel = array.optString(i);
                        a_selection.add(sel);
                    }
                }
            } catch (JSONException e) {
                Log.e(Item13.class.getName(), e.getMessage());
            }
        }
        // Run after restoring, so a reloaded answered item reports `answerstate` 2 at once.
        markAnswerState();
    }

    /**
     * One try covers the whole body. If a step throws, the later fields, including `a_selection`,
     * keep their previous values and `markAnswerState` is skipped.
     */
    public void parser(JSONObject json) {
        try {
            c_content = json.optString("content");
            JSONArray array = json.optJSONArray("contents");
            if (array != null) {
                c_contents = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String cs = array.optString(i);
                    c_contents.add(cs);
                }
            }
            c_tip2 = json.optString("tip2");
            c_selection = new ArrayList<String>();
            array = json.optJSONArray("selection");
            if (array != null)
            for (int i = 0; i < array.length(); i++) {
                String sel = array.optString(i);
                c_selection.add(sel);
            }
            c_answer = new LinkedHashSet<String>();
            array = json.optJSONArray("answer");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String sel = array.optString(i);
                    c_answer.add(sel);
                }
            } else {
                // With no `answer` array, the correct set becomes {""}, so an empty or real
                // selection never equals it and `correct` stays 0.
                c_answer.add("");
            }

            a_selection = new LinkedHashSet<String>();
            // Read as an array field, because a parent puts the saved selection into the child
            // JSON as a JSONArray, not a string.
            array = json.optJSONArray("useranswer");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String sel = array.optString(i);
                    a_selection.add(sel);
                }
            }

            markAnswerState();
        } catch (Exception e) {
            Log.e(Item13.class.getName(), e.getMessage());
        }
    }

    public String getC_content() {
        return c_content;
    }

    public void setC_content(String c_content) {
        this.c_content = c_content;
    }

    public Set<String> getC_answer() {
        return c_answer;
    }

    /**
     * @return the c_contents
     */
    public List<String> getC_contents() {
        return c_contents;
    }

    /**
     * @param c_contents the c_contents to set
     */
    public void setC_contents(List<String> c_contents) {
        this.c_contents = c_contents;
    }

    public void setC_answer(Set<String> c_answer) {
        this.c_answer = c_answer;
    }

    public String getC_tip2() {
        return c_tip2;
    }

    public void setC_tip2(String c_tip2) {
        this.c_tip2 = c_tip2;
    }

    public List<String> getC_selection() {
        return c_selection;
    }

    public void setC_selection(List<String> c_selection) {
        this.c_selection = c_selection;
    }

    public Set<String> getA_selection() {
        return a_selection;
    }

    public void setA_selection(Set<String> a_selection) {
        this.a_selection = a_selection;
    }

    /**
     * Writes the selection back into `useranswer` as a JSON array string and fills the score
     * fields, then returns the live selection set that a parent collects.
     */
    public Set<String> genUseranswer() {
        if (a_selection != null) {
            JSONArray array = new JSONArray(a_selection);
            setUseranswer(array.toString());
        }
        try {
            total1 = 1;
            // `total2` counts the item as answered only when `markAnswerState` last found a
            // non-empty code.
            total2 = answerstate > 0 ? 1 : 0;
            // Scores 1 only when the sets are equal: answer {A} with selection {A} gives 1, while
            // {A} with {A,B} or {} gives 0. A null set throws and lands in the catch, giving 0.
            correct = c_answer.containsAll(a_selection)
                    && a_selection.containsAll(c_answer) ? 1 : 0;
        } catch (Exception e) {
            correct = 0;
        }

        return a_selection;
    }

    /**
     * Builds one RadioButton per option, in `c_selection` order. The bits of `showpanel` decide
     * whether the buttons accept clicks and whether wrong picks are marked.
     */
    public View getAnwserView(Fragment fragment, int showpanel) {
        Context context = fragment.getActivity();
        RadioButton rb = null;
        // Bit value 8 enables answering, e.g. `showpanel` 10 (8+2) allows clicks and also marks
        // wrong picks.
        boolean cansubmit = (showpanel & 8) > 0;
        RadioGroup radioGroup = (RadioGroup) LayoutInflater.from(context)
                .inflate(R.layout.fragment_item_radiogroup, null);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        int margin = DensityUtil.dip2px(context, 10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 10, margin, 10);
        radioGroup.setLayoutParams(lp);
        if (c_selection != null) {
            int i = 0;
            for (String selectiontxt : c_selection) {
                rb = new RadioButton(context);
                rb.setPadding(50, 0, 0, 0);
                rb.setTextSize(16);
                rb.setText(selectiontxt);
                // The default radio circle is removed, and `setRadioButtonIcon` supplies the
                // per-option icon instead.
                rb.setButtonDrawable(null);
                radioGroup.addView(rb);
                // The option index is stored as the tag so `onCheckedChanged` can map the checked
                // view back to its option code.
                rb.setTag(i);
                setRadioButtonIcon(i, rb);
                // Option i is checked when its code, the entry at the same index in `optionchars`,
                // is in the saved selection.
                if (a_selection.contains(optionchars[i])) {
                    rb.setChecked(true);
                    // Bit value 2 shows a checked option that is not in `c_answer` with the error
                    // icon.
                    if ((showpanel & 2) > 0) {
                        if (!c_answer.contains(optionchars[i])) {
                            setErrorButtonIcon(i, rb);
                        }
                    }
                } else
                    rb.setChecked(false);
                if (!cansubmit)
                    rb.setClickable(false);
                i++;
            }
        }
        // The listener is attached only after every button's checked state is set, so restoring
        // the saved pick does not count as a new answer.
        if (cansubmit)
            radioGroup.setOnCheckedChangeListener(this);
        else
            radioGroup.setClickable(false);
        return radioGroup;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            RadioButton rb = (RadioButton) group.findViewById(checkedId);
            int i = (Integer) rb.getTag();
            if (a_selection == null)
                a_selection = new LinkedHashSet<String>();
            else
                a_selection.clear();
            a_selection.add(optionchars[i]);
            onAnswerChanged();
        } catch (Exception e) {

        }
    }

    public void onAnswerChanged() {
        markAnswerState();
        super.onAnswerChanged();
    }

    /**
     * Sets `answerstate` to 2 if any selected code is non-empty, otherwise 0. A selection of {""},
     * for example, still counts as unanswered.
     */
    private void markAnswerState() {
        answerstate = 0;
        if (a_selection != null) {
            for (String s : a_selection) {
                if (s != null && s.length() > 0)
                    answerstate = 2;
            }
        }
    }

}
