/*
 * Home screen. onCreate runs an update check, loads the layout and binds eight clickable views.
 * The settings icon opens SettingActivity directly; every other view goes through onClick, which
 * first needs a session key in "loginInfo" and otherwise offers LoginActivity. With a key, the
 * view id picks the action: the record button fetches history on a worker thread and posts the
 * reply to a new RecordHandler, the gallery icon starts an image picker, and the rest open other
 * screens. onActivityResult turns the picked image into a file path and passes it to
 * PicShowActivity.
 */
package tcm.jy.tcmandroidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import tcm.jy.tcmandroidapp.Util.RecordHandler;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUserUtil;

/**
 * 主界面
 *
 */
public class TcMActivity extends Activity implements
        View.OnClickListener {
    private ImageView setting, camera, pic, dd, voice;
    private TextView feedback, userhelptx;
    private TextView btnrecord;
    private SharedPreferences m_sharedpreferences;
    /**
     * A new handler is built on each record-button click, before that click's worker thread
     * starts.
     */
    private RecordHandler m_recordHandler;

    /**
     * Request code for the gallery pick, handled in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Reset on each picker result and set only when the media query yields a path.
     */
    String picPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check starts before the layout is set.
        UpdateManager um =new UpdateManager(this);
        um.checkUpdate();
        setContentView(R.layout.activity_tc_m);
        setting = (ImageView) findViewById(R.id.btntk);
        camera = (ImageView) findViewById(R.id.cameraimageView);
        pic = (ImageView) findViewById(R.id.picimage);
        dd = (ImageView) findViewById(R.id.ddimage);
        voice = (ImageView) findViewById(R.id.voiceimage);
        feedback = (TextView) findViewById(R.id.feedbacktext);
        userhelptx = (TextView) findViewById(R.id.userhelp);
        btnrecord = (TextView) findViewById(R.id.btnrecord);

        // This listener has no login check, so settings open even without a session key.
        setting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i =new Intent(TcMActivity.this,SettingActivity.class);
				TcMActivity.this.startActivity(i);
			}});

        camera.setOnClickListener(this);
        pic.setOnClickListener(this);
        dd.setOnClickListener(this);
        voice.setOnClickListener(this);
        feedback.setOnClickListener(this);
        userhelptx.setOnClickListener(this);
        btnrecord.setOnClickListener(this);

        // Read by onClick; set at the end of onCreate, before any click can be handled.
        m_sharedpreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so a login finished in LoginActivity counts on return.
        String sessionkey = m_sharedpreferences.getString("sessionkey", "");
        if (StringUtil.isEmpty(sessionkey)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TcMActivity.this);
            builder.setMessage("请先登陆!");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent=new Intent(TcMActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }else{
            switch (v.getId()) {
                case R.id.btnrecord:
                    m_recordHandler = new RecordHandler(TcMActivity.this);
                    // Parsed on the main thread and captured as final for the worker thread.
                    final long sessionid = Long.parseLong(sessionkey);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Bundle bundle = new Bundle();

                            try {
                                // Runs off the main thread because it is a network call; 0 and 100
                                // are passed as its last two arguments.
                                String analsysInfo = HessianUserUtil.getInstance(getClassLoader()).queyrHistories(sessionid, 0, 100);
                                // 在Bundle中存入字符串
                                bundle.putString("recorde", analsysInfo);
                                // 在Message中存入bundle
                                Message msg = new Message();
                                msg.setData(bundle);
                                // 使用handler发送消息
                                m_recordHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("", "错误", e);
                                // An empty message carries no "recorde" string.
                                m_recordHandler.sendMessage(new Message());
                            }
                        }
                    });
                    t.start();
                    break;
                case R.id.cameraimageView:
                    Intent cameraIntent = new Intent(TcMActivity.this, AutoTakePhoto.class);
                    startActivity(cameraIntent);
                    break;
                case R.id.picimage:
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The result comes back to onActivityResult under RESULT_LOAD_IMAGE.
                    startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
                    break;
                case R.id.voiceimage:
                    Intent voiceIntent = new Intent(TcMActivity.this, volumeActivity.class);
                    startActivity(voiceIntent);
                    break;
                case R.id.ddimage:
                    Bundle bundle = new Bundle();
                    // The flag "1" goes to OcrVolumeActivity; RecordListActivity sends a record's
                    // context under the same key.
                    bundle.putString("flag", "1");
                    Intent identifyIntent = new Intent(TcMActivity.this, OcrVolumeActivity.class);
                    identifyIntent.putExtras(bundle);
                    startActivity(identifyIntent);
                    break;
                case R.id.feedbacktext:
                    Intent feedbackIntent = new Intent(TcMActivity.this, FeedbackActivity.class);
                    startActivity(feedbackIntent);
                    break;
                case R.id.userhelp:
                    // Opens OcrVolumeActivity with no extras, so no "flag" is set.
                    Intent helpIntent =new Intent(TcMActivity.this, OcrVolumeActivity.class);
                    startActivity(helpIntent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Case order does not matter in a switch, so the default label first does not hide
        // RESULT_LOAD_IMAGE.
        switch (requestCode) {
            default:
                break;
            case RESULT_LOAD_IMAGE:
                // When the picker returns no Intent, nothing is shown.
                if (requestCode == RESULT_LOAD_IMAGE && data != null) {
                    // 查询所选图片的文件路径并交给图片显示页面
                    Uri selectedImage = data.getData();
                    // The DATA column holds the image's file path on the device.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The query can return null, which leaves picPath null and shows the failure
                    // toast.
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    picPath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // moveToFirst is false for an empty cursor and getColumnIndex returns -1
                        // for a missing column; either leaves picPath null.
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picPath = cursor.getString(columnIndex);
                        }
                        // Closed once it has been read, whether or not a path was found.
                        cursor.close();
                    }
                    if (picPath == null) {
                        Toast.makeText(this, "数据传输失败!", Toast.LENGTH_SHORT).show();
                        // Leaves the switch without opening PicShowActivity.
                        break;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("filepath", picPath);
                    Intent intent = new Intent(this, PicShowActivity.class);

                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
