/*
 * Carries an invitation code reply. It holds the code itself, an info text, an is_Change string
 * and an integer resultcode. Each has a getter and setter, and the class has no logic beyond
 * storing these values.
 */
package com.bradavo.mall.model.invite;

public class InviteCode {

    private String InvitationCode;
    private String info;
    private String is_Change;
    private int resultcode;

    public String getIs_Change() {
        return is_Change;
    }

    public void setIs_Change(String is_Change) {
        this.is_Change = is_Change;
    }

    public int getResultcode() {
        return resultcode;
    }



    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInvitationCode() {
        return InvitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        InvitationCode = invitationCode;
    }
}
