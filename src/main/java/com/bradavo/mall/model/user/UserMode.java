/*
 * Keeps the signed-in user's profile as one process-wide instance, persisted as JSON under the
 * "usermode" key. getEntity restores it lazily; save replaces and writes it; clearData drops it,
 * clears the push alias and stores an empty string. autoLogin resends the stored phone and
 * password, and after a successful token update saves the returned profile with the new token and
 * the old password. userLogin, setAlise and autoLogin read the shared instance, not the object
 * they are called on.
 */
package com.bradavo.mall.model.user;

import android.content.Context;
import android.text.TextUtils;

import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.jpush.JpushUtils;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.UpdateToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

public class UserMode {
    /**
     * Shared instance read or replaced by getEntity, save, clearData, userLogin, setAlise and
     * autoLogin.
     */
    private static UserMode mUser = null;

    /**
     * Profile fields start as empty strings, so a fresh default instance fails userLogin's UserId
     * check.
     */
    private String UserId = "";

    private String Account = "";

    private String Nickname = "";

    private String Name = "";

    private String fruitp = "";

    private String Phone = "";

    private String Email = "";

    private String Sex = "";

    private String CreateTime = "";

    private String Status = "";

    private String token = "";

    private UserMode(Context context) {

    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserId() {
        return this.UserId;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getAccount() {
        return this.Account;
    }

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public String getNickname() {
        return this.Nickname;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return this.Name;
    }

    public void setfruitp(String Password) {
        this.fruitp = Password;
    }

    public String getfruitp() {
        return this.fruitp;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getPhone() {
        return this.Phone;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getEmail() {
        return this.Email;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getSex() {
        return this.Sex;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateTime() {
        return this.CreateTime;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getStatus() {
        return this.Status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Synchronized so concurrent first calls build one instance. The first call makes a default
     * instance and, if saved JSON exists, replaces it with the parsed copy; after clearData the
     * stored value is "", so the next call yields empty defaults. Later calls return the cached
     * instance without reading storage.
     */
    public static synchronized UserMode getEntity(Context context) {
        if (mUser == null) {
            mUser = new UserMode(context);
            String userinfo = TUtils.getSaveData("usermode", context);
            if (!TextUtils.isEmpty(userinfo)) {
                mUser = GsonHelp.newInstance().fromJson(userinfo, UserMode.class);
            }
        }
        return mUser;
    }

    /**
     * Logged in needs a non-null token and a non-empty UserId, so token "" with UserId "12" still
     * counts as logged in.
     */
    public boolean userLogin() {
        return mUser != null && mUser.token != null && !TextUtils.isEmpty(mUser.UserId);
    }

    /**
     * Takes the alias from the shared instance's phone, so getEntity must have produced a non-null
     * instance first.
     */
    public void setAlise(Context context) {
        JpushUtils.newInstance(context).setAlias(mUser.Phone);
    }

    /**
     * Makes mMode the shared instance whichever object this is called on, then writes its JSON so
     * getEntity restores it later.
     */
    public void save(Context context, UserMode mMode) {
        mUser = mMode;
        String userinfo = GsonHelp.newInstance().toJson(mMode);
        TUtils.savaData("usermode", userinfo, context);
    }

    /**
     * Storing "" makes the next getEntity skip parsing and start from defaults.
     */
    public void clearData(Context context) {
        JpushUtils.newInstance(context).cleanAlisa();
        mUser = null;
        TUtils.savaData("usermode", "", context);
    }

    /**
     * Does nothing unless the shared instance has both a phone and a stored password. Every
     * failure callback is empty, so on any failure the shared instance stays as it was.
     */
    public void autoLogin(Context cxt) {
        if (mUser != null && !TextUtils.isEmpty(mUser.Phone)
                && !TextUtils.isEmpty(mUser.getfruitp())) {
            final Context context = cxt;
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", mUser.Phone);
            params.addBodyParameter("password", mUser.getfruitp());
            new HttpHelp(context).doPostRequest("http://203.0.113.10:8004/v1/ucenter/login", params,
                    false, new HttpHelp.HttpHelpCallBack() {

                        @Override
                        public void onSuccess(String result) {
                            final UserInfo userInfo = GsonHelp.newInstance()
                                    .fromJson(result, UserInfo.class);
                            // Proceeds only when the parsed response is non-null and its result
                            // code equals the string "0".
                            if (userInfo != null
                                    && "0"
                                            .equals(userInfo.getResultcode())) {
                                // The token refresh uses the token from the login response; the
                                // new profile is saved only in onUpdateSuccess.
                                new UpdateToken(context,
                                        new UpdateToken.UpdateTokenCallBack() {

                                            @Override
                                            public void onUpdateSuccess() {
                                                userInfo.getData().setToken(
                                                        userInfo.getToken());
                                                // Reads the password from the old shared instance
                                                // before save replaces it; swapping these steps
                                                // would copy the new profile's own value instead.
                                                userInfo.getData().setfruitp(
                                                        UserMode.mUser
                                                                .getfruitp());
                                                userInfo.getData()
                                                        .save(context,
                                                                userInfo.getData());
                                            }

                                            @Override
                                            public void onUpdateFailure(
                                                    HttpException exception,
                                                    String msg) {

                                            }

                                            @Override
                                            public void onUpdateError() {

                                            }
                                        }).requestData(true, userInfo.getToken());
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception,
                                String msg) {

                        }
                    });
        }

    }

}
