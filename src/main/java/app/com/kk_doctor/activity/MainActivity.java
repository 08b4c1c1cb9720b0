/*
 * Asks at startup for storage, camera, audio and phone-state permissions and closes the screen if
 * the user refuses one. It also binds three input fields and a login button whose click handler is
 * empty.
 */
package app.com.kk_doctor.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.com.kk_doctor.R;

import android.support.v4.content.ContextCompat;

public class MainActivity extends BaseActivity {
	private Button loginButton;
	private EditText userNameInput, userPasswordInput, chatToInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permissions are requested before the views are bound.
		requestAppPermissions();
		initViews();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
			grantResults) {
		switch (requestCode) {
			// Request code 1 comes from requestAppPermissions. Any single denied permission finishes
			// the activity.
			case 1:
				// Every entry in grantResults is checked, so a denial at any position ends the
				// activity.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						// 没有获取到权限
						finish();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void initViews() {
		userNameInput = findViewById(R.id.user_name);
		userPasswordInput = findViewById(R.id.user_password);
		chatToInput = findViewById(R.id.chat_to);
		loginButton = findViewById(R.id.login);
		// The click handler is empty, so tapping login does nothing.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void requestAppPermissions() {
		// If any one of the four permissions is missing, all four are asked for together under
		// request code 1, which onRequestPermissionsResult handles.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission
				.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission
				.CAMERA) != PackageManager.PERMISSION_GRANTED
				||
				ContextCompat.checkSelfPermission(this, Manifest.permission
						.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				||
				ContextCompat.checkSelfPermission(this, Manifest.permission
						.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.READ_PHONE_STATE}, 1);
		}
	}



}
