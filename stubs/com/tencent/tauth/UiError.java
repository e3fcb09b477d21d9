// Stand-in for the Tencent QQ open SDK's UiError (com.tencent.tauth), which is not served here.
// Written from its caller (LoginActivity): the error a sign-in reports.
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
