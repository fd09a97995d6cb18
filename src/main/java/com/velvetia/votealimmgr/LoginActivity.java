/*
 * Takes the vote place name typed on the start screen and opens the waiting screen for it.
 */
package com.velvetia.votealimmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
    EditText etplace;
    Button btlogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etplace = (EditText) findViewById(R.id.etplace);
        btlogin = (Button) findViewById(R.id.btlogin);

        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WaitingActivity.class);
                // The place is passed under the "voteplacename" extra exactly as typed, so an
                // empty field is sent as an empty string.
                intent.putExtra("voteplacename", etplace.getText().toString());
                startActivity(intent);
                // Finishing removes the login screen, so Back from the waiting screen does not
                // return to it.
                finish();
            }
        });
    }
}
