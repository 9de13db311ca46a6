/*
 * Shows a list of feedback records that the caller passes in, under the title of the user name
 * saved at login. The records arrive as a parcelable ArrayList extra named "feedbacklists" and are
 * handed to ListAdapter as an array. The "name" string comes from the "loginInfo" preferences that
 * LoginActivity writes after a successful login. The back image closes the screen.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tcm.jy.tcmandroidapp.Util.ListAdapter;
import tcm.jy.tcmandroidapp.bean.FeedbackBean;

public class FeedbackListActivity extends Activity implements View.OnClickListener{
    /**
     * Filled once in onCreate from the launching intent and then copied into an array, because
     * ListAdapter is built from an array rather than a list.
     */
    private List<FeedbackBean> FeedbackBeanList = null;
    private static String tag = "Feedback";
    private SharedPreferences m_sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        ListView listview = (ListView) findViewById(R.id.listview);
        m_sharedpreferences= getSharedPreferences("loginInfo",MODE_PRIVATE);
        // Defaults to an empty string, so if nobody has logged in the title shows only the fixed
        // suffix.
        String name=m_sharedpreferences.getString("name","");
        TextView mTitleTv=(TextView)findViewById(R.id.title_tv);
        mTitleTv.setText(name+"的反馈记录");
        ImageView tvback=(ImageView)findViewById(R.id.back_img);
        tvback.setVisibility(View.VISIBLE);
        tvback.setOnClickListener(this);
        Intent intent = getIntent();
        // The caller must supply extras holding this key, or the calls below have no list to work
        // on.
        FeedbackBeanList=intent.getExtras().getParcelableArrayList("feedbacklists");
        FeedbackBean[] FeedbackBeanArray = FeedbackBeanList.toArray(new FeedbackBean[FeedbackBeanList.size()]);
        ListAdapter adapter = new ListAdapter(FeedbackListActivity.this, R.layout.listview, FeedbackBeanArray);
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled, and it just finishes this activity.
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }
}
