/*
 * Fetches the user's bonus history and builds a BonusHistory per body element, which callers read
 * through getBonusHistoryList. No request body is built. onResult records result_code and parses
 * only when it is 0; any other code leaves the list as it was, without setting a separate no-data
 * status.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.BonusHistory;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBonusHistoryProcess extends BaseProcess {
    private String url = "/user/my_bonus_history.html";


    /**
     * Created once and never cleared, so repeated replies on the same instance keep appending
     * entries.
     */
    private List<BonusHistory> bonusHistoryList = new ArrayList<>();


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        return null;
    }

    @Override
    protected void onResult(JSONObject result) {
        int value = result.optInt("result_code");
        setProcessStatus(value);
        // Because optInt maps a missing result_code to 0, a reply without a code is parsed as
        // well.
        if(value == 0){
            JSONArray bonusHistoryArray = result.optJSONArray("body");
            // A missing or non-array body stops the loop at once, so the list gets no entries.
            for(int i=0;bonusHistoryArray != null && i<bonusHistoryArray.length();i++){
                try {
                    // A non-object element throws here and is skipped by the catch; the remaining
                    // elements are still read.
                    JSONObject bonusHistoryObject = bonusHistoryArray.getJSONObject(i);
                    BonusHistory bonusHistory = new BonusHistory();
                    bonusHistory.setId(bonusHistoryObject.optString("id"));
                    bonusHistory.setName(bonusHistoryObject.optString("name"));
                    // Absent amount or balance becomes NaN, absent recharge_type becomes 0 and
                    // absent text fields become empty strings.
                    bonusHistory.setAmount(bonusHistoryObject.optDouble("amount"));
                    bonusHistory.setBalance(bonusHistoryObject.optDouble("balance"));
                    bonusHistory.setRechargeType(bonusHistoryObject.optInt("recharge_type"));
                    bonusHistory.setTradeNumber(bonusHistoryObject.optString("trade_number"));
                    bonusHistory.setRemark(bonusHistoryObject.optString("remark"));
                    bonusHistory.setCreateTime(bonusHistoryObject.optString("create_time"));
                    bonusHistoryList.add(bonusHistory);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<BonusHistory> getBonusHistoryList(){
        return bonusHistoryList;
    }

    @Override
    protected String getFakeResult() {
        return null;
    }
}
