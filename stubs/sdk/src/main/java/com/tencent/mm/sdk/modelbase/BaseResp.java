// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk): the base of WeChat's answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    /** The command this answers; 5 is a WeChat Pay answer. */
    public abstract int getType();
}
