package app.com.kk_doctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started after every login with the IM account ("userAccount") and its token ("token"). It keeps
 * them for the IM long connection while the session lasts; a restart by the system redelivers the
 * last start intent. Nothing binds to it.
 */
public class IMConnectionService extends Service {

    private String userAccount;
    private String token;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            userAccount = intent.getStringExtra("userAccount");
            token = intent.getStringExtra("token");
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
