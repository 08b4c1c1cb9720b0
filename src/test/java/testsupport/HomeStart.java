package testsupport;

import android.content.Intent;
import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.activity.HomeActivity;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.CurrentUserBean;
import app.com.kk_doctor.bean.user.User;
import app.com.kk_doctor.bean.user.UserData;
import app.net.HttpClientProvider;
import app.ui.DoctorListFragment;
import com.google.gson.Gson;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens HomeActivity as LoginPresenter.openHome does after a login: extras "data" (UserData whose
 * User is filled from /auth/current_user) and "bundle_CurrentUser". Tests destroy the returned
 * controller afterwards, so DoctorListFragment's shared instance is released for the next test.
 */
public final class HomeStart {

    private HomeStart() {
    }

    /** The intent openHome gives, for the patient logged in with BackendTest.loginAs. */
    public static Intent homeIntent() throws Exception {
        Request request = new Request.Builder().url("https://portal.example/auth/current_user").build();
        try (Response response = HttpClientProvider.getInstance().buildClient().newCall(request).execute()) {
            CurrentUser currentUser = new Gson().fromJson(response.body().string(), CurrentUserBean.class).getData();
            User user = new User();
            user.fillFromCurrentUser(currentUser);
            UserData userData = new UserData();
            userData.setUser(user);
            Intent intent = new Intent(MyApplication.appContext, HomeActivity.class);
            intent.putExtra("data", userData);
            intent.putExtra("bundle_CurrentUser", currentUser);
            return intent;
        }
    }

    /** Logs in and opens Home, fully set up and resumed. */
    public static ActivityController<HomeActivity> open(String phone, String password) throws Exception {
        BackendTest.loginAs(phone, password);
        return start(homeIntent());
    }

    /**
     * Opens Home with this intent. The app never has two Homes (singleTask); a Home that an earlier
     * test left open still holds DoctorListFragment's shared instance, so it is taken off that Home
     * first.
     */
    public static ActivityController<HomeActivity> start(Intent intent) {
        DoctorListFragment shared = DoctorListFragment.getInstance();
        if (shared.isAdded()) {
            shared.getFragmentManager().beginTransaction().remove(shared).commitNowAllowingStateLoss();
        }
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }
}
