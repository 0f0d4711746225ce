// Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk): WeChat's answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    /** COMMAND_PAY_BY_WX */
    public static final int TYPE = 5;

    @Override
    public int getType() {
        return TYPE;
    }
}
