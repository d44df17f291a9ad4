/*
 * Fetches an employee's card details over HTTP by jid, or by a search keyword when no jid is
 * known. getMyDetail looks up the logged-in account's jid and stamps it onto the result.
 * getUserDetail(jid) retries the detail request, and getUserDetail(jid, keyword) falls back to a
 * keyword search. All of them block the calling thread, and each returns null unless exactly one
 * record comes back.
 */
package com.mivaro.snmessenger.iq.vcard;

import android.text.TextUtils;

import com.mivaro.imengine.entity.XMPPAccount;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetEmployeeDetail;
import com.mivaro.snmessenger.http.SearchSuningUserByHttpTemplate;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.search.SearchFrdResult;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;
import java.util.Vector;

import org.apache.http.HttpStatus;

/**
  * <获得名片协议>
  *
  */
public class GetVCard {

    private static final String TAG = GetVCard.class.getSimpleName();
    
    private GetVCard() {
        //do nothing
    }

    /**
      * <获得登陆后自己账号的信息>
      * @return 自己账号的信息
     */
    public static EmployeeData getMyDetail() {
        String myJid = XMPPAccount.getJid(SnApp.getAppContext());
        EmployeeData myData = getUserDetail(myJid);
        if (myData != null) {
            myData.setJid(myJid);
        }
        return myData;
    }

    /**
      * <获得用户信息>
      * @param jid 用户的账号
      * @return 用户信息
     */
    public static EmployeeData getUserDetail(String jid) {
        List<String> jidList = null;
        // An empty or null jid leaves jidList null, and that null is still passed to
        // GetEmployeeDetail.
        if (!TextUtils.isEmpty(jid)) {
            jidList = new Vector<String>();
            jidList.add(jid);
        }
        GetEmployeeDetail getEmployeeDetail = null;
        List<EmployeeData> employeeList = null;
        final int GET_EMPLOYEE_RETRY_TIME_LIMIT = 3; //重试次数
        int timeWaitInMiliSecond = 5000;//等待时间
        int retryCount = 0;
        // Makes up to three attempts, and a non-200 status sleeps 5000 ms even after the last
        // attempt. Three failures therefore block for about 15 s before the last response's data
        // is used. An interrupt is only logged and the loop goes on.
        do {
            getEmployeeDetail = new GetEmployeeDetail(jidList);
            employeeList = getEmployeeDetail.getResponseData();
            if (getEmployeeDetail.getStatusCode() == HttpStatus.SC_OK) {
                break;
            }
            try {
                Thread.sleep(timeWaitInMiliSecond);
            } catch (InterruptedException e) {
                LogX.e(TAG, "" + e, e);
            }
        } while (++retryCount < GET_EMPLOYEE_RETRY_TIME_LIMIT);
        EmployeeData employeeData = null;
        // Zero records and several records both yield null.
        if (employeeList != null && 1 == employeeList.size()) {
            employeeData = employeeList.get(0);
        }
        return employeeData;
    }

    /**
      * <获得用户信息>
      * @param jid 用户JID，用于确定用户身份
      * @param keyword 作为jid不存在时的查询条件
      * @return 用户信息
     */
    public static EmployeeData getUserDetail(String jid, String keyword) {
        EmployeeData detail = null;
        if (TextUtils.isEmpty(jid)) {
            // When both jid and keyword are empty, it returns null without making any request.
            if (!TextUtils.isEmpty(keyword)) {
                SearchSuningUserByHttpTemplate getUserInfoTemplate = new SearchSuningUserByHttpTemplate(keyword, true);
                List<SearchFrdResult> userInfoList = getUserInfoTemplate.getResult();

                // Only an exact single match is converted, and the last two EmployeeData arguments
                // are empty strings.
                if (userInfoList != null && 1 == userInfoList.size()) {
                    SearchFrdResult employee = userInfoList.get(0);

                    detail = new EmployeeData(employee.getCardID(), employee.getName(), employee.getDepartment(),
                            employee.getDuty(), employee.getMobile(), employee.getJid(), employee.getExtension(),
                            employee.getEmail(), "", "");
                }
            }
        } else {
            detail = getUserDetail(jid);
        }
        return detail;
    }

    /**
     * <长整型与字符串的组合>
     */
    static class LongString {

        public long n;

        public String s;

        private LongString() {
        }
    }
}
