package com.valrera.android.xsbusi.gamemodule;

/**
 * Result of a withdraw. code is kept as the screens read it: "0" is success. refresh asks the
 * caller to reload the withdraw config.
 */
public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
