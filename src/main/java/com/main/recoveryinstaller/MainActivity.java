/*
 * Shows two buttons: one extracts the bundled "recovery" assets into app storage and runs their
 * install.sh through su, the other creates /cache/recovery/command and reboots through su. Each
 * click first checks for root on the shared single-thread WORKER and reports back with toasts on
 * the UI thread. The reboot button starts disabled unless Utils.isInstalled finds both system
 * files, and is enabled once an install finishes.
 */
package com.main.recoveryinstaller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MainActivity extends Activity implements View.OnClickListener {
	final static String TAG = "RecoveryInstaller";
	/**
	 * Static, so clicks from every instance of this activity share one queue and run in the order
	 * they were made.
	 */
	final static Executor WORKER = Executors.newSingleThreadExecutor();
	private Button mInstall;
	private Button mRecovery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mInstall = findViewById(R.id.button_intall);
		mInstall.setOnClickListener(this);
		mRecovery = findViewById(R.id.button_recovery);
		mRecovery.setOnClickListener(this);
		// Checked only once at creation, so after an install the button is enabled by the click
		// handler, not by this test.
		if (!Utils.isInstalled()) {
			mRecovery.setEnabled(false);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Root shells may take seconds, so a worker runs them, one click after another, and hands
		// only their results back to the UI thread.
		WORKER.execute(() -> {
			if (!Utils.isRoot()) {
				runOnUiThread(() -> Toast.makeText(this, R.string.no_root, Toast.LENGTH_SHORT).show());
				return;
			}
			if (v.getId() == R.id.button_intall) {
				Utils.extractAssetFiles(this, "recovery");
				String script = getFilesDir() + "/recovery/install.sh";
				// The extracted script must be made executable before it can run; the chmod and
				// the script each use their own su shell, in that order.
				String cmd = "chmod 755 " + script;
				Utils.execute("su", cmd);
				Utils.execute("su", script);
				runOnUiThread(() -> {
					mRecovery.setEnabled(true);
					Toast.makeText(this, R.string.install_compelte, Toast.LENGTH_SHORT)
							.show();
				});
			} else if (v.getId() == R.id.button_recovery) {
				Utils.execute("su", "busybox touch /cache/recovery/command");
				Utils.execute("su", "reboot");
			}
		});

	}

}
