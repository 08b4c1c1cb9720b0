package client;

import android.content.Intent;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.service.IMConnectionService;

/**
 * Manages the client connection that login opens for the account: on sign-out, logout() ends it by
 * stopping the IM long-connection service (IMConnectionService).
 */
public class PushClientManager {
    private static PushClientManager instance;

    public static synchronized PushClientManager getInstance() {
        if (instance == null) {
            instance = new PushClientManager();
        }
        return instance;
    }

    public void logout() {
        MyApplication.appContext.stopService(new Intent(MyApplication.appContext, IMConnectionService.class));
    }
}
