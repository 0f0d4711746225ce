/*
 * Posts a version check through Volley and reports the outcome to a VersionListener. The URL comes
 * from UrlConfigManager under the key "VersionCheck", and the POST form parameters come from
 * UrlUtil.get. The request runs on the application's shared RequestQueue. setOnVersionListener
 * must be called before getVersion, because both callbacks call versionListener directly.
 */
package com.ralrarix.cus.task;

import android.support.v4.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.download.VersionListener;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.parser.VersionParser;
import com.ralrarix.cus.BaseApplication;

import java.util.Map;

public class VersionTask {
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    private VersionListener versionListener;

    public VersionTask(BaseFragmentActivity mainGroup) {
        this.mainGroup = mainGroup;
    }

    public VersionTask(BaseFragmentActivity mainGroup, Fragment fragment) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
    }

    public void setOnVersionListener(VersionListener versionListener){
        this.versionListener=versionListener;
    }


    public void getVersion(){
        URLData urlData = UrlConfigManager.findURL(mainGroup, "VersionCheck");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel baseModel= VersionParser.parser(response);
                // Calls version(true, false, result) only when the parsed code equals SUCCESS_CODE
                // and isHasNew is set. Any other parsed response reports version(false, false,
                // null), meaning no update and no error.
                if (baseModel.getCode()==BaseParser.SUCCESS_CODE&&baseModel.isHasNew()){
                    //有新版本
                    versionListener.version(true,false,(VersionModel) baseModel.getResult());
                }else{
                    versionListener.version(false,false,null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Network and HTTP failures set the second argument to true and pass no model.
                versionListener.version(false,true,null);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.get(mainGroup);
            }
        };
        // The first attempt waits 30000 ms and one retry is allowed. A backoff multiplier of 1
        // makes the retry wait 30000 + 30000 × 1 = 60000 ms, so about 90 s can pass before
        // onErrorResponse fires.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }


}
