/*
 * A value holder whose equals compares only alias, ignoring code. An empty alias never matches, so
 * such an instance is not even equal to itself.
 */
package app.push;

import android.text.TextUtils;

class PushIdentity {

    public PushIdentity() {}

    int code = 0;
    String alias = "";

    @Override
    public boolean equals(Object aValue) {
        if (aValue == null) {
            return false;
        }
        if (aValue instanceof PushIdentity) {
            PushIdentity compareTo = (PushIdentity)aValue;

            if (!TextUtils.isEmpty(compareTo.alias) && compareTo.alias.equals(alias)) {
                return true;
            }
        }
        return false;
    }

}
