/*
 * Shows one prescription's name and four detail texts, read from the launching intent's extras,
 * under a fixed title, with a back button that closes the screen.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PrescribeDetailActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescribe_detail);
		ImageView tv=(ImageView)findViewById(R.id.back_img);
		TextView mTitleTv=(TextView)findViewById(R.id.title_tv);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
		
		TextView txtName=(TextView)findViewById(R.id.txtPreName);
		TextView txtCC=(TextView)findViewById(R.id.txtCC);
		TextView txtFL=(TextView)findViewById(R.id.txtFL);
		TextView txtGY=(TextView)findViewById(R.id.txtGY);
		TextView txtZC=(TextView)findViewById(R.id.txtZC);
		mTitleTv.setText("方剂详情");
		
		// The intent must carry extras; the keys "name", "cc", "fl", "gy" and "zc" fill the five
		// text views in that order.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		txtName.setText(bundle.getString("name"));
		txtCC.setText(bundle.getString("cc"));
		txtFL.setText(bundle.getString("fl"));
		txtGY.setText(bundle.getString("gy"));
		txtZC.setText(bundle.getString("zc"));			
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_img:
			finish();
			break;
		}
	}

}
