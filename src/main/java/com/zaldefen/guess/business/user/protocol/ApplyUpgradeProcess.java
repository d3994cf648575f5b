/*
 * Builds an upgrade application from a UserUpgrade and records the reply's result code.
 * setUserUpgrade must be called before getInfoParameter, which copies the identity and contact
 * fields and turns each photo or file list into a JSON array via createJsonArray. onResult passes
 * result_code to setProcessStatus.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.UserUpgrade;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyUpgradeProcess extends BaseProcess {
    private String url = "/user/apply_upgrade.html";
    private UserUpgrade userUpgrade;


    @Override
    protected String getRequestUrl() {
        return url;
    }

    @Override
    protected String getInfoParameter() {
        JSONObject object = new JSONObject();
        // A null userUpgrade throws at the first put; the catch prints it and the body goes out as
        // an empty object. Any single field whose getter returns null is simply absent from the
        // body.
        try {
            object.put("type",userUpgrade.getType());
            object.put("real_name",userUpgrade.getRealName());
            object.put("id_number",userUpgrade.getIdNumber());
            object.put("email",userUpgrade.getEmail());
            object.put("user_type",userUpgrade.getUserType());
            object.put("contact_person",userUpgrade.getContactPerson());
            object.put("contact_phone",userUpgrade.getContactPhone());
            object.put("nickname",userUpgrade.getNickname());
            object.put("certificate_file",userUpgrade.getCertificateFile());
            // id_photos is always present: a null or empty list still produces an empty array
            // here.
            object.put("id_photos",createJsonArray(userUpgrade.getIdPhotos()));
            // The other three lists are added only when non-empty, so an empty wcPhotos omits
            // wc_photos rather than sending an empty array.
            if(userUpgrade.getWcPhotos() != null && userUpgrade.getWcPhotos().size() > 0){
                object.put("wc_photos",createJsonArray(userUpgrade.getWcPhotos()));
            }
            if(userUpgrade.getBlPhotos() != null && userUpgrade.getBlPhotos().size() > 0){
                object.put("bl_photos",createJsonArray(userUpgrade.getBlPhotos()));
            }
            if(userUpgrade.getOtherFiles() != null && userUpgrade.getOtherFiles().size() > 0){
                object.put("other_files",createJsonArray(userUpgrade.getOtherFiles()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return object.toString();
    }

    @Override
    protected void onResult(JSONObject result) {
        int value = result.optInt("result_code");
        setProcessStatus(value);
    }

    @Override
    protected String getFakeResult() {
        return null;
    }

    public UserUpgrade getUserUpgrade() {
        return userUpgrade;
    }

    public void setUserUpgrade(UserUpgrade userUpgrade) {
        this.userUpgrade = userUpgrade;
    }

    /**
     * Copies the strings in order into a new array; null yields an empty array rather than null,
     * which keeps id_photos a valid array.
     */
    private JSONArray createJsonArray(List<String> list){
        JSONArray jsonArray = new JSONArray();
        if(list != null){
            int size = list.size();
            for(int i=0;i<size;i++){
                jsonArray.put(list.get(i));
            }
        }

        return jsonArray;
    }
}
