/*
 * Writes Log.e lines under a "d---" tag prefix, only while isDebug is true.
 */
package app.util;

import android.util.Log;

public class DebugLog {

    private static boolean isDebug=false;

    public static void log(String tag,String message){
        if(isDebug)
            Log.e("d---"+tag,message+" "+"-");
    }
}
