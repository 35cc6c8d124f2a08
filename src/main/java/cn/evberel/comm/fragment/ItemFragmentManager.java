package cn.evberel.comm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.evberel.comm.model.ItemBase;

import java.lang.reflect.Constructor;

/**
 * Creates the Fragment matching the type of a given Item.
 */
public class ItemFragmentManager {
    private static final String CLASS_ITEM="cn.evberel.comm.fragment.Item";
    private static final String CLASS_FRAGMENT="Fragment";

    /**
     * The class name comes from the type id, e.g. type id "1x" gives
     * cn.evberel.comm.fragment.Item1xFragment. Any lookup or construction failure is logged and
     * rethrown as a plain Exception without its cause.
     */
    public static Fragment getItemFragment(ItemBase item,int position,int flag) throws Exception{
        try {
            StringBuilder s=new StringBuilder();
            s.append(CLASS_ITEM).append(item.getTypeId()).append(CLASS_FRAGMENT);
            Class<?> clz= Class.forName(s.toString());
            Constructor<?> c =clz.getConstructor(int.class);
            c.setAccessible(true);
            Fragment f= (Fragment) c.newInstance(flag);
            Bundle args = new Bundle();
            // The item must be Serializable to travel in the arguments Bundle.
            args.putSerializable("item", item);
            args.putInt("position", position);
            args.putInt("flag", flag);
            f.setArguments(args);
            return f;
        } catch (Exception e) {
            Log.e("试题类型解析类错误:",e.getMessage());
            throw new Exception("试题类型解析类错误");
        }
    }
}
