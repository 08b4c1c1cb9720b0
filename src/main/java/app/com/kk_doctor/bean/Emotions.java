/*
 * Maps bracketed emoji codes to drawable resource ids; the static block fills the table once, when
 * the class loads. getEmojiResId looks a code up in emojiMap only when mode is 1, and returns -1
 * on a miss or for any other mode. getEmojiMap hands callers either that map or fallbackEmojiMap.
 */
package app.com.kk_doctor.bean;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import app.com.kk_doctor.R;

public class Emotions {
    //-1 表示未找到对应资源
    public static ArrayMap<String,Integer> fallbackEmojiMap=new ArrayMap<>();
    /**
     * Keys include the surrounding brackets, so a lookup must pass "[u2744]", not "u2744".
     */
    public static ArrayMap<String,Integer> emojiMap =new ArrayMap<>();
    /**
     * Example: mode 1 with "[u2744]" returns R.mipmap.u2744. Mode 1 with an unknown code, or mode
     * 0 with any code, returns -1.
     */
    public static int getEmojiResId(int mode,String code){
        Integer resId=null;
        if(mode==1){
            resId=emojiMap.get(code);
        }else {
            // Any mode other than 1 only logs and leaves resId null, so the -1 default below
            // applies.
            Log.e("","the emojiMap is null!! Handle Yourself ");
        }
        if(resId==null){
            resId=-1;
        }
        return resId;
    }


    /**
     * Returns the shared static map itself, so entries a caller changes are seen by every later
     * lookup.
     */
    public static ArrayMap<String,Integer> getEmojiMap(int mode){
        if(mode==1){
            return emojiMap;
        }else {
            // Nothing in this class adds entries to fallbackEmojiMap.
            return fallbackEmojiMap;
        }
    }

    static {

        emojiMap.put("[u1f3e5]", R.mipmap.u1f3e5);
        emojiMap.put("[u1f31e]", R.mipmap.u1f31e);
        emojiMap.put("[u1f34e]", R.mipmap.u1f34e);
        emojiMap.put("[u1f35c]", R.mipmap.u1f35c);
        emojiMap.put("[u1f44b]", R.mipmap.u1f44b);
        emojiMap.put("[u1f44c]", R.mipmap.u1f44c);
        emojiMap.put("[u1f44d]", R.mipmap.u1f44d);
        emojiMap.put("[u1f48a]", R.mipmap.u1f48a);
        emojiMap.put("[u1f60a]", R.mipmap.u1f60a);
        emojiMap.put("[u1f60b]", R.mipmap.u1f60b);
        emojiMap.put("[u1f60c]", R.mipmap.u1f60c);
        emojiMap.put("[u1f60d]", R.mipmap.u1f60d);
        emojiMap.put("[u1f60e]", R.mipmap.u1f60e);
        emojiMap.put("[u1f60f]", R.mipmap.u1f60f);

        emojiMap.put("[u1f61b]", R.mipmap.u1f61b);
        emojiMap.put("[u1f64f]", R.mipmap.u1f64f);
        emojiMap.put("[u1f474]", R.mipmap.u1f474);
        emojiMap.put("[u1f475]", R.mipmap.u1f475);
        emojiMap.put("[u1f476]", R.mipmap.u1f476);
        emojiMap.put("[u1f497]", R.mipmap.u1f497);
        emojiMap.put("[u1f600]", R.mipmap.u1f600);
        emojiMap.put("[u1f601]", R.mipmap.u1f601);
        emojiMap.put("[u1f602]", R.mipmap.u1f602);
        emojiMap.put("[u1f605]", R.mipmap.u1f605);
        emojiMap.put("[u1f606]", R.mipmap.u1f606);
        emojiMap.put("[u1f625]", R.mipmap.u1f625);
        emojiMap.put("[u1f628]", R.mipmap.u1f628);
        emojiMap.put("[u1f629]", R.mipmap.u1f629);
        emojiMap.put("[u1f631]", R.mipmap.u1f631);
        emojiMap.put("[u1f632]", R.mipmap.u1f632);
        emojiMap.put("[u1f633]", R.mipmap.u1f633);
        emojiMap.put("[u1f634]", R.mipmap.u1f634);
        emojiMap.put("[u1f637]", R.mipmap.u1f637);
        emojiMap.put("[u1f691]", R.mipmap.u1f691);
        emojiMap.put("[u2744]", R.mipmap.u2744);
    }
}
