/*
 * Holds the resumption state for the user info lookup: invokeSuspend stores the delivered value in
 * result, marks label, and passes this object with the captured source back into
 * UserInfoClient.fetchUserInfo so the lookup continues.
 */
package app.console;

import w4.c_2;
import w4.e_2;

@e_2(c = "com.solmelia.eru.ipc.clients.GetUserInfoImpl", f = "GetUserInfo.kt", l = 47, m = "getUserInfo$suspendImpl")
public final class GetUserInfoContinuation extends c_2 {
    public Object tempResult;
    public Object result;
    public final UserInfoClient source;
    public int label;

    public GetUserInfoContinuation(UserInfoClient source, u4.d_2 completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the label so the suspend function resumes from this frame.
        this.label |= Integer.MIN_VALUE;
        return UserInfoClient.fetchUserInfo(this.source, this);
    }
}
