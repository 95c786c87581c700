/*
 * Shows one channel passed in the launching intent under the "channel" extra, using its title for
 * the action bar and its description for the text view, each with a fallback when the string is
 * empty.
 */
package com.dordania.banglatv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dordania.banglatv.model.Channel;

public class DetailActivity extends SherlockActivity {
	TextView contentInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		Intent intent = getIntent();
		Channel channel = (Channel) intent.getSerializableExtra("channel");
		
		getSupportActionBar().setTitle(!channel.getTitle().equals("") ? channel.getTitle() : "Channel Detail");
		
		contentInfo = (TextView) findViewById(R.id.tv_info);
		// An empty description falls back to the title. Both getters must return non-null strings,
		// because equals is called on them.
		contentInfo.setText(!channel.getDescription().equals("") ? channel.getDescription() : channel.getTitle());
		
	}
}
