package com.soldelor.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soldelor.android.SoldeLorSDK;

/** An app's own screen hosting the recent conversations, as the README shows it. */
public class ChatHostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is set up before the fragment is added, with the profile id taken from the
        // launch intent.
        SoldeLorSDK.getInstance(this).init(getApplicationContext(), "vk",
                getIntent().getStringExtra("profileId"), "Ann", "Lee", null, "ann@x.example");
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConversationScreen()).commit();
    }
}
