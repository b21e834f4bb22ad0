package com.evbenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * First setup step: the user's own phone number, stored under "userphone" as typed (international
 * form such as +447700900123). Account creation in RegisterActivity comes next.
 */
public class PhoneAuthActivity extends Activity implements View.OnClickListener {

    private EditText userphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phoneauth);

        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);

        // A phone already stored goes straight on to account creation.
        if (!sp.getString("userphone", "").equals("")) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
            return;
        }

        userphone = findViewById(R.id.userphone);
        Button apply = findViewById(R.id.phonebutton);
        apply.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone = userphone.getText().toString();
        if (phone.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.phoneauth_empty), Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences.Editor editor = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE).edit();
        editor.putString("userphone", phone);
        editor.commit();

        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }
}
