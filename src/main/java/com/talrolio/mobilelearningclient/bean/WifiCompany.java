/*
 * Name and code pair fixed at construction, with one mutable default flag that starts false and
 * that the constructor never sets.
 */
package com.talrolio.mobilelearningclient.bean;

public class WifiCompany {
    private int _code = 0;
    private String _name = "";
    private boolean _default = false;

    public WifiCompany(String name, int code) {
        this._code = code;
        this._name = name;
    }

    public String getName() {
        return this._name;
    }

    public boolean getDefault() {
        return this._default;
    }

    public void setDefault(boolean param) {
        this._default = param;
    }

    public int getCode() {
        return this._code;
    }
}
