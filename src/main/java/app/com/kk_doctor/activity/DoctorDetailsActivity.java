/*
 * Activity whose onCreate only runs BaseActivity's setup and adds nothing else.
 */
package app.com.kk_doctor.activity;

import android.os.Bundle;

public class DoctorDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
