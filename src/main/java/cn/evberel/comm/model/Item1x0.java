/*
 * Holds a group question made of child items parsed from the `children` array of its `content`
 * JSON. The saved `useranswer` (an array of arrays) is split into one selection set per child and
 * written into each child's JSON before the child is built, so each child restores its own pick.
 * `genUseranswer` collects the children's selections back into that nested array and adds up their
 * scores, and `markAnswerState` rolls the children's `answerstate` up into this item's state.
 */
package cn.evberel.comm.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item1x0 extends ItemBase {
    private static final long serialVersionUID = 1L;

    private String c_content = null;
    private List<String> c_contents = null;
    /**
     * Selection sets indexed by child position. It is filled from the saved answer during parsing
     * and replaced with live child selections by `genUseranswer`.
     */
    private List<Set<String>> a_selection = null;

    public Item1x0(JSONObject json) {
        super(json);
        this.parser();
    }

    /**
     * The saved answer must be split first, because each child receives its slice while it is
     * being constructed in the loop below.
     */
    public void parser() {
        a_selection = new ArrayList<Set<String>>();
        if (useranswer != null && useranswer.length() > 0) {
            try {
                JSONArray jsonarray = new JSONArray(useranswer);
                if (jsonarray != null) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONArray array = jsonarray.optJSONArray(i);
                        // Entries that are not arrays add no set, which shifts every later saved
                        // set one child earlier.
                        if (array != null) {
                            Set<String> selections = new LinkedHashSet<>();
                            for (int j = 0; j < array.length(); j++) {
                                String sel = array.optString(j);
                                selections.add(sel);
                            }
                            a_selection.add(selections);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(Item1x0.class.getName(), e.getMessage());
            }
        }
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
            // Cleared on each parse. If a JSONException interrupts the loop, only the children
            // built before it remain.
            children = new ArrayList<ItemBase>();
            array = json.optJSONArray("children");
            if (array != null)
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.optJSONObject(i);
                if (child == null)
                    continue;
                // Child JSON is changed in place, so the saved answer at this child's position
                // among the built children becomes that child's "useranswer".
                if (a_selection != null && a_selection.size() > children.size()) {
                    child.put("useranswer", new JSONArray(a_selection.get(children.size())));
                }
                // The child gets its index and this item as parent, so it reads the JSON object
                // and its injected `useranswer` directly.
                ItemBase item = ItemBase.getInstance(child, i, this);
                // Because a rejected child is never added, `children.size()` does not grow, and
                // the next child takes the same saved answer slot.
                if (item == null)
                    continue;
                children.add(item);
            }
        } catch (JSONException e) {
            Log.e(Item1x0.class.getName(), e.getMessage());
        }
        markAnswerState();
    }

    public String getC_content() {
        return c_content;
    }

    public void setC_content(String c_content) {
        this.c_content = c_content;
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

    public List<Set<String>> getA_selection() {
        return a_selection;
    }

    public void setA_selection(List<Set<String>> a_selection) {
        this.a_selection = a_selection;
    }

    /**
     * Produces the nested saved answer and the summed scores from the current children. It returns
     * null, so callers read the outcome from `useranswer`, `total1`, `total2` and `correct`.
     */
    public Object genUseranswer() {
        total1 = 0;
        total2 = 0;
        correct = 0;
        JSONArray jary = new JSONArray();
        if (a_selection != null)
            a_selection.clear();
        for (ItemBase child : children) {
            // Each child's `genUseranswer` must return a Set, as `Item13`'s does, for this cast to
            // succeed.
            Set<String> childSelection = (Set<String>) child.genUseranswer();
            // Put into `jary` before the guarded block, so a failure while adding up scores still
            // keeps one saved entry per child.
            jary.put(new JSONArray(childSelection));
            try {
                a_selection.add(childSelection);
                total1 += child.total1;
                total2 += child.total2;
                correct += child.correct;
            } catch (Exception e) {
            }
        }
        // Turns the summed child scores into an average over `total1`, e.g. children scoring 1, 1,
        // 0 give 2 divided by 3. It is skipped when there are no scored children.
        if(total1 > 0) correct /= total1;
        setUseranswer(jary.toString());
        return null;
    }

    public void onAnswerChanged() {
        markAnswerState();
        super.onAnswerChanged();
    }

    /**
     * Gives 2 only when every child has a positive state, 1 when at least one does but not all,
     * and 0 when none do or the list is empty. For example, child states 0, 0 give 0.
     */
    private void markAnswerState() {
        answerstate = 0;
        boolean hasnotdone = false;
        if (children != null) {
            for (ItemBase child : children) {
                if (child.answerstate > 0) {
                    answerstate = 1;
                } else {
                    hasnotdone = true;
                }
            }
        }
        if (!hasnotdone && answerstate > 0)
            answerstate = 2;
    }
}
