/*
 * Sends a password-reset request and records the reply's result code. setUser must be called
 * first; getInfoParameter puts the cell number, new password and verify code into JSON. It does
 * not return that JSON directly: it returns the string RSACoder produces from it with the public
 * key held by Cache.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

public class ForgetPasswordProcess extends BaseProcess {
    private String url = "/user/find_pwd.html";
    private User user;


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject o = new JSONObject();
        // s stays null unless every step succeeds, so a null user, a failing put or a throwing
        // RSACoder call all make this method return null after printing the trace.
        String s = null;
        try {
            o.put("cell_num",user.getCellNum());
            o.put("new_pwd",user.getPassWord());
            o.put("verify_code",user.getVerifyCode());
            s = RSACoder.getInstance().encryptByPublicKey(o.toString(), Cache.getInstance().getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected void onResult(JSONObject result) {
        // optInt maps a missing result_code to 0.
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public void setUser(User user){
        this.user = user;
    }
}
