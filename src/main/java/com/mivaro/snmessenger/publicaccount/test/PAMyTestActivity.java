package com.mivaro.snmessenger.publicaccount.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.publicaccount.PAInfoActivity;
import com.mivaro.snmessenger.publicaccount.PAListActivity;
import com.mivaro.snmessenger.publicaccount.PAMsgDetailActivity;
import com.mivaro.snmessenger.publicaccount.PASearchActivity;
import com.mivaro.snmessenger.publicaccount.PaMsgEntity;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

/**
 * Test screen whose buttons open the public-account activities or exercise the PaUtils calls.
 * Every click goes through onClick.
 */
public class PAMyTestActivity extends SNBaseActivity implements View.OnClickListener {
    private Button mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6;

    private void init() {
        mBtn1 = (Button) findViewById(R.id.button1);
        mBtn1.setOnClickListener(this);
        mBtn2 = (Button) findViewById(R.id.button2);
        mBtn2.setOnClickListener(this);
        mBtn3 = (Button) findViewById(R.id.button3);
        mBtn3.setOnClickListener(this);
        mBtn4 = (Button) findViewById(R.id.button4);
        mBtn4.setOnClickListener(this);
        mBtn5 = (Button) findViewById(R.id.button5);
        mBtn5.setOnClickListener(this);
        mBtn6 = (Button) findViewById(R.id.button6);
        mBtn6.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Defaults to PAListActivity. Button2 has no case, so it opens this list, and so does
        // button5 once it has started its calls.
        Intent myIntent = new Intent(this, PAListActivity.class);
        switch (view.getId()) {
            case R.id.button1:
                myIntent.setClass(this, PAListActivity.class);
                break;
            case R.id.button3:
                myIntent.setClass(this, PAInfoActivity.class);
                break;
            case R.id.button4:
                myIntent.setClass(this, PASearchActivity.class);
                break;
            // Runs the four PaUtils requests one after another on a new thread and logs each
            // result. findPaAccount gets status "0", startNo "5" and endNo "1"; getHisPubMsg gets
            // pageNo "15".
            case R.id.button5:
                new Thread() {
                    @Override
                    public void run() {
                        // 获取已订阅公众账号接口
                        int currentUserId = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
                        String jid = OperationUser.getOperationUserInstance(SnApp.getAppContext())
                                .getUserDetailInfoByUID(currentUserId).getJid();
                        // The jid is passed as the uuid argument of every call below. A call that
                        // returns null is logged as "null".
                        List<PaEntity> listenterlist = PaUtils.getPaAccountList(jid);
                        LogX.d("获取已订阅公众账号接口", String.valueOf(listenterlist));

                        // 查询公众账号接口
                        List<PaEntity> searchlist = PaUtils.findPaAccount(jid, "0", "5", "1");
                        LogX.d("查询公众账号接口", String.valueOf(searchlist));

                        // 查询公众帐号详情接口
                        PaEntity infoEntity = PaUtils.findPaAccountInfo("pa55025@im.example", jid);
                        LogX.d("查询公众帐号详情接口", String.valueOf(infoEntity));

                        // 获取历史消息接口(获取所有未读发布消息)
                        List<PaMsgEntity> list = PaUtils.getHisPubMsg("pa55025@im.example", "15", jid);
                        LogX.d("获取历史消息接口(获取所有未读发布消息)", String.valueOf(list));
                    }
                }.start();
                break;
            case R.id.button6:
                myIntent.setClass(this, PAMsgDetailActivity.class);
                break;
        }
        // Runs for every button, including button5 while its requests run.
        startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_atest_of_pa);

        // init() must run after setContentView, because findViewById only searches the layout set
        // there.
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
