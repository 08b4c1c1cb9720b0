package app.com.kk_doctor.service;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.BackendTest;

public class IMConnectionServiceTest extends BackendTest {

    /** J14: started with the account and token a login gives, the service stays on for them: the system restarts it with the same start. */
    @Test
    public void keepsRunningForTheLoggedInAccount() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IMConnectionService.class)
                .putExtra("userAccount", "13800000001").putExtra("token", "t1");
        IMConnectionService service = Robolectric.buildService(IMConnectionService.class, start).create().get();
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
    }
}
