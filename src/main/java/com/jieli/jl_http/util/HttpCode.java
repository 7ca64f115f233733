/*
 * Integer result codes for the HTTP layer: 200 for success, 0 as a default, and library errors
 * 1000 to 1009. translateErrorMsg turns each error code into a fixed English message for display
 * or logging.
 */
package com.jieli.jl_http.util;

public class HttpCode {

    public final static int HTTP_RESPONSE_CODE_OK = 200;
    public final static int HTTP_RESPONSE_CODE_DEFAULT = 0;
    /**
     * Library errors form the unbroken range 1000 to 1009; each has a case in translateErrorMsg.
     */
    public final static int ERR_CLIENT_INIT = 1000;
    public final static int ERR_PARAMS = 1001;

    public final static int ERROR_NETWORK_EXCEPTION = 1002;
    public final static int ERROR_NETWORK_RESPONSE = 1003;
    public final static int ERROR_SERVER_RESPONSE = 1004;
    public final static int ERROR_LICENSE_TOKEN_EMPTY = 1005;

    public final static int ERROR_LICENSE_NOT_MATCH = 1006;

    public final static int ERROR_RESPONSE_DATA = 1007;

    public final static int ERROR_FILE_NOT_FOUND = 1008; //文件未找到

    public final static int ERROR_WRITE_FILE = 1009; //写文件失败



    /**
     * Only the ten error codes have messages; 200, 0 or any other value get "unknown error". For
     * example, 1004 gives "Server reply exception" and 200 gives "unknown error".
     */
    public static String translateErrorMsg(int code){
        String msg = "unknown error";
        switch (code) {
            case ERR_CLIENT_INIT: msg = "Client initialization failure"; break;
            case ERR_PARAMS: msg = "Parameter error"; break;
            case ERROR_NETWORK_EXCEPTION: msg = "Network exception"; break;
            case ERROR_NETWORK_RESPONSE: msg = "Network recovery exception"; break;
            case ERROR_SERVER_RESPONSE: msg = "Server reply exception"; break;
            case ERROR_LICENSE_TOKEN_EMPTY: msg = "jl_license token is empty"; break;
            case ERROR_LICENSE_NOT_MATCH: msg = "license is not match."; break;
            case ERROR_RESPONSE_DATA: msg = "server response data is error."; break;
            case ERROR_FILE_NOT_FOUND: msg = "file not found."; break;
            case ERROR_WRITE_FILE: msg = "write file failed."; break;
            default: break;
        }
        return msg;
    }
}
