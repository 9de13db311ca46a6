/*
 * Lets a logged-in user type text and send it to the remote recognition services on worker
 * threads, with results posted back to Handlers on the main thread. The "indentify" button sends
 * the raw text to analyze, and AnalsysMedicineHandler receives the grid and its adapter to show
 * the recognized medicines. The edit toggle m_visible switches what a grid tap does. In normal
 * mode a tap fetches that medicine's detail through MedicineHandler, which opens
 * MedicineDetailActivity2. In edit mode a tap marks or unmarks the medicine. The second button
 * joins the marked names with commas and sends them to analyzeByWords for AnalsysPrescribeHandler.
 * Every network path first reads "sessionkey" from the "loginInfo" preferences.
 */
package tcm.jy.tcmandroidapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hanvon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tcm.jy.tcmandroidapp.Util.AnalsysMedicineHandler;
import tcm.jy.tcmandroidapp.Util.AnalsysPrescribeHandler;
import tcm.jy.tcmandroidapp.Util.LogUtils;
import tcm.jy.tcmandroidapp.Util.caucho.HessianUtil;
import tcm.jy.tcmandroidapp.View.OtherAdapter2;
import tcm.jy.tcmandroidapp.View.OtherGridView;
import tcm.jy.tcmandroidapp.bean.MedicineBean;

public class IndentifyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mTitleTv;
    private Button mIndentifyBtn,mIndentifyBtnFJSB;
    private EditText m_edittext;
    private TextView tv_modify;
    private ProgressDialog pd;
    private AnalsysPrescribeHandler m_handler;
    private AnalsysMedicineHandler m_medicineAnalsysHandler;
    private MedicineHandler m_medicineHandler = null;
    private List<MedicineBean> medicineBeanList = null;
    private OtherGridView m_gridview = null;
    private OtherAdapter2 m_adapter = null;
    /**
     * false means a grid tap opens the medicine detail; true means selection mode, where a tap
     * flips the item's selected flag and delete icon.
     */
    private boolean m_visible = false;
    /**
     * Re-read from preferences on every click instead of being cached in onCreateView, so a login
     * done in LoginActivity meanwhile is picked up.
     */
    SharedPreferences m_sharedpreferences = null;
    String sessionkey = null;
    private int iconId;
    private String title;
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and not attached, because the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.indentifyfragment, null, false);
        mTitleTv = (TextView) view.findViewById(R.id.title_tv);
        mTitleTv.setText("识别");

        mIndentifyBtn = (Button) view.findViewById(R.id.indentify);
        mIndentifyBtnFJSB=(Button)view.findViewById(R.id.btn_fjsb);
        mIndentifyBtn.setOnClickListener(this);
        mIndentifyBtnFJSB.setOnClickListener(this);
        m_edittext = (EditText) view.findViewById(R.id.indentifyET);
        tv_modify=(TextView) view.findViewById(R.id.tv_bj);
        m_gridview = (OtherGridView) view.findViewById(R.id.otherGridView);
        // The adapter starts empty, so until a recognition result fills MedicineList the second
        // button finds size 0 and does nothing.
        m_adapter = new OtherAdapter2(getActivity(), new ArrayList<MedicineBean>());
        m_gridview.setOnItemClickListener(this);
        tv_modify.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles selection mode and swaps the label between tv_bj and tv_qd. Leaving the mode
            // does not clear the selected flags on the beans; the second button reads them later.
            case R.id.tv_bj:
                //选择一组要识别的药品名称，点击编辑才会出现
                if (!m_visible) {
                    Toast.makeText(getActivity(), "请勾选要识别的药剂!", Toast.LENGTH_SHORT).show();
                    tv_modify.setText(R.string.tv_qd);
                    m_visible = true;

                } else {
                    m_visible = false;
                    tv_modify.setText(R.string.tv_bj);
                    Toast.makeText(getActivity(), "选择完毕!", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.indentify:
                //识别结果
                m_sharedpreferences = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                sessionkey = m_sharedpreferences.getString("sessionkey", "");
                // An empty key means no login. The dialog's confirm button opens LoginActivity,
                // and cancel only dismisses the dialog.
                if (StringUtil.isEmpty(sessionkey)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("请先登陆!");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    if (StringUtil.isNotEmpty(sessionkey)) {
                        if (StringUtil.isEmpty(m_edittext.getText().toString())) {
                            Toast.makeText(getActivity(), "当前识别内容为空,请重新输入!", Toast.LENGTH_SHORT).show();
                        } else {

                            // Shown on the UI thread before the request starts. The dialog is
                            // handed to the handler together with the grid and adapter, so the
                            // result side can deal with both.
                            pd = ProgressDialog.show(getActivity(), "", "正在识别请稍候......");
                            m_medicineAnalsysHandler = new AnalsysMedicineHandler(getActivity(),pd,m_gridview,m_adapter,mIndentifyBtnFJSB,mIndentifyBtnFJSB);
                            // The stored key must be numeric. parseLong runs here on the UI thread
                            // and throws NumberFormatException for any other text.
                            final long sessionid = Long.parseLong(sessionkey);
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The text is read inside the worker thread at run time, so it
                                    // reflects the field's content when the thread starts, not
                                    // when the button was pressed.
                                    String analsystext = m_edittext.getText().toString();
                                    Bundle bundle = new Bundle();
                                    try {
                                        // A blocking remote call, which is why it runs off the
                                        // main thread. The JSON string is passed to the handler
                                        // under "analsysmedicine".
                                        String analsysInfo = HessianUtil.getInstance(getActivity().getClassLoader()).analyze(sessionid,analsystext);
                                        bundle.putString("analsysmedicine", analsysInfo);

                                        Message msg = new Message();
                                        msg.setData(bundle);
                                        m_medicineAnalsysHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("", "错误", e);
                                        // On any failure an empty Message with no data is sent, so
                                        // the handler still runs and finds no "analsysmedicine"
                                        // string.
                                        m_medicineAnalsysHandler.sendMessage(new Message());
                                    }
                                }
                            });
                            t.start();

                        }
                    }
                }

                break;
            //方剂识别
            case  R.id.btn_fjsb:
                m_sharedpreferences = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                sessionkey = m_sharedpreferences.getString("sessionkey", "");
                if (StringUtil.isEmpty(sessionkey)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("请先登陆!");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    if (StringUtil.isNotEmpty(sessionkey)) {
                        // Collects the selected medicine names joined by commas. It stays empty if
                        // nothing is selected.
                        String str="";
                        if (StringUtil.isEmpty(m_edittext.getText().toString())) {
                            Toast.makeText(getActivity(), "当前识别内容为空,请重新输入!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only beans with selected == 1 are collected. For example, if the
                            // first and third items are marked and named "X" and "Z", str becomes
                            // "X,Z".
                            if(m_adapter.MedicineList.size()>0){
                                List<MedicineBean> selectedmedicineBeanList=new ArrayList<MedicineBean>();
                                for(int i=0;i<m_adapter.MedicineList.size();i++){
                                    if(m_adapter.MedicineList.get(i).getSelected()==1){
                                        selectedmedicineBeanList.add(m_adapter.MedicineList.get(i));
                                    }
                                }
                               if(selectedmedicineBeanList.size()<1){
                                   Toast.makeText(getActivity(), "还未选择要识别的药剂名称!", Toast.LENGTH_SHORT).show();
                                   // This break leaves the whole switch, so no progress dialog or
                                   // request follows when nothing is selected.
                                   break;
                               }else{
                                   for(int i=0;i<selectedmedicineBeanList.size();i++){
                                       MedicineBean mbean=selectedmedicineBeanList.get(i);
                                       if(i==0){
                                           str=str+mbean.getName();}else{
                                           str=str+","+mbean.getName();
                                       }
                                   }
                                   LogUtils.d("identifyfragment","str="+str);
                               }
                                // Reached only when MedicineList is non-empty and at least one
                                // item is selected. str is also passed to the handler so the
                                // result can be shown alongside the names sent.
                                pd = ProgressDialog.show(getActivity(), "", "正在识别请稍候......");
                                m_handler = new AnalsysPrescribeHandler(getActivity(), pd,str);
                                final long sessionid = Long.parseLong(sessionkey);
                                // str is reassigned above, so it is not effectively final. The
                                // anonymous Runnable can only capture it through this final copy.
                                final String medicinestr = str;
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        try {
                                            // Sends the comma-joined names, not the typed text. A
                                            // failure below sends an empty Message, and m_handler
                                            // sees no "prescribleanalsys" string.
                                            String analsysInfo = HessianUtil.getInstance(getActivity().getClassLoader()).analyzeByWords(sessionid,medicinestr);
                                            bundle.putString("prescribleanalsys", analsysInfo);
                                            Message msg = new Message();
                                            msg.setData(bundle);
                                            m_handler.sendMessage(msg);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e("", "错误", e);
                                            m_handler.sendMessage(new Message());
                                        }
                                    }
                                });
                                t.start();

                            }
                        }
                    }
                }
            break;
    }
}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on otherGridView are handled; the adapter is read from the parent so the
        // tapped bean matches the grid's current data.
        switch (parent.getId()) {
            case R.id.otherGridView:

                MedicineBean medicineChoosen = ((OtherAdapter2) parent.getAdapter()).getItem(position);

                // Detail mode. If the session key is empty the tap does nothing; unlike the
                // buttons, it shows no login prompt.
                if (!m_visible) {//药品名称详情
                    m_sharedpreferences = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                    sessionkey = m_sharedpreferences.getString("sessionkey", "");
                    if (StringUtil.isNotEmpty(sessionkey)) {
                        final long sessionid = Long.parseLong(sessionkey);
                        final int medicineid = medicineChoosen.getId();
                        // A new handler is built on the UI thread for each tap. It therefore binds
                        // to the main looper and can start an activity from handleMessage.
                        m_medicineHandler = new MedicineHandler(getActivity());
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                Bundle bundle = new Bundle();
                                try {
                                    String MedicineInfo = HessianUtil.getInstance(getActivity().getClassLoader()).medicineDetail(sessionid, medicineid);
                                    Log.i("MedicineInfo", MedicineInfo);
                                    bundle.putString("MedicineInfo", MedicineInfo);

                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    m_medicineHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("", "错误", e);
                                    m_medicineHandler.sendMessage(new Message());
                                }
                            }
                        });
                        t.start();
                    }
                    //编辑按钮被点击
                } else {

                    // The delete icon on the tapped cell is the visual mark. The bean's selected
                    // field (1 or 0) is the state that the second button reads.
                    ImageView icon_view = (ImageView) view.findViewById(R.id.icon_delete);

                    if (icon_view.getVisibility() != View.VISIBLE) {
                        icon_view.setVisibility(View.VISIBLE);
                        medicineChoosen.setSelected(1);
                    } else {
                        if (icon_view.getVisibility() == View.VISIBLE) {
                            icon_view.setVisibility(View.INVISIBLE);
                            medicineChoosen.setSelected(0);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it is created there. It turns the medicine-detail JSON into
     * extras for MedicineDetailActivity2. Being an inner class, it calls the fragment's
     * startActivity.
     */
    class MedicineHandler extends Handler {
        private Context m_context;

        public MedicineHandler() {
            super();
        }

        public MedicineHandler(Context context) {
            this.m_context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            String analsysInfo = msg.getData().getString("MedicineInfo");
            String name = "";
            String xwgj = "";
            String gnzz = "";
            String yfyl = "";
            String zysx = "";
            String picloc = "";
            try {
                // All six keys are required. A missing key, or the data-less message sent on a
                // network failure, makes parsing throw. The catch then shows a failure toast and
                // opens nothing.
                JSONObject mjson = new JSONObject(analsysInfo);
                name = mjson.getString("name");
                xwgj = mjson.getString("weixinggj");
                gnzz = mjson.getString("gongnengzz");
                yfyl = mjson.getString("yongfayl");
                zysx = mjson.getString("zhuyisx");
                picloc = mjson.getString("picture");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(m_context, "获取药品详情失败!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The JSON field names are copied into shorter extra keys, which
            // MedicineDetailActivity2 must read under exactly these names.
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("xwgj", xwgj);
            bundle.putString("gnzz", gnzz);
            bundle.putString("yfyl", yfyl);
            bundle.putString("zysx", zysx);
            bundle.putString("picloc", picloc);
            Intent intent = new Intent(m_context, MedicineDetailActivity2.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // The base Handler implementation does nothing, so this call adds no behaviour after
            // the activity starts.
            super.handleMessage(msg);
        }
    }


}
