/*
 * Implements o2_2 by forwarding to the push library with the stored context: a() returns
 * d0_2.c(context).t(), and the three-argument a passes its arguments to v_2.h(context).v.
 */
package app.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.d0_2;
import com.xiaomi.mipush.sdk.v_2;
import com.xiaomi.push.k7;
import com.xiaomi.push.o2_2;
import com.xiaomi.push.x6;
import com.xiaomi.push.x7;

public class PushChannel implements o2_2 {
    private Context context;

    public PushChannel (Context context) {
        this.context = context;
    }

    @Override
    public String a() {
        return d0_2.c(context).t();
    }

    @Override
    public void a(x7 packet, x6 method, k7 callback) {
        v_2.h(context).v(packet, method, callback);
    }
}
