/*
 * Activation screen: it shows the device id from Security, takes a typed code, stores it in
 * Preferences, then asks Security whether the app is now activated. On success it opens
 * MainActivity; otherwise it counts down tries and closes after the third failure.
 */
package com.eltanix.adrtool2021;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eltanix.adrtool2021.commons.Preferences;
import com.eltanix.adrtool2021.commons.Security;

public class ActivateAppActivity extends AppCompatActivity {

    /**
     * Only codes of 16 or more characters that fail the check use up a try.
     */
    private Integer triesLeft = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_app);

        Security security = new Security();

        // Display device-id for activation code
        TextView tvDeviceId = findViewById(R.id.tv_device_id);
        tvDeviceId.setText(security.getAndroidId());

        // Button [Activate]
        Button btnActivate = findViewById(R.id.btn_activate);
        btnActivate.setOnClickListener(view -> {
            // Get code from the edit-view
            EditText etActivationCode = findViewById(R.id.et_activation_code);
            // Shorter codes are rejected below with a toast and cost no try.
            String activationCode = etActivationCode.getText().toString();

            // Validation
            if (activationCode.isEmpty() || activationCode.length() < 16) {
                Toast.makeText(getApplicationContext(), R.string.activation_wrong_code, Toast.LENGTH_LONG).show();
                return;
            }

            // The code is saved before the check, so it stays stored even when the check fails.
            Preferences.getInstance().setActivationCode(activationCode);

            if (security.isApplicationActivated()) {
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(myIntent);
                // Closing this activity keeps Back from returning to the activation screen.
                finish();
            } else if (--triesLeft == 0) {
                // The prefix decrement takes triesLeft from 1 to 0 on the third failure.
                finish();
            } else {
                // With 2 tries left activation_wrong_code_2 is used, with 1
                // activation_wrong_code_3; each gets the count.
                String message = (triesLeft > 1) ?
                        getResources().getString(R.string.activation_wrong_code_2, triesLeft) :
                        getResources().getString(R.string.activation_wrong_code_3, triesLeft);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
