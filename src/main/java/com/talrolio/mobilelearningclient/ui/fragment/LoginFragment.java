/*
 * Collects a user name and password, posts them to the sign-in endpoint and reads the reply as a
 * UserInfo. An empty field stops the request with a toast. A reply with a non-empty Message counts
 * as a refusal and is shown; otherwise the user is saved through Global before the host activity
 * is notified.
 */
package com.talrolio.mobilelearningclient.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.UserInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面. A successful sign-in keeps the user and tells the activity through
 * OnFragmentInteractionListener; a refusal carries its reason in UserInfo.Message.
 */
public class LoginFragment extends Fragment {
    public static final String TAG = "LoginFragment";

    /**
     * Bound in onCreateView and read by signIn, so signing in needs the view to exist.
     */
    EditText username;
    EditText password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = (EditText) view.findViewById(R.id.login_username);
        password = (EditText) view.findViewById(R.id.login_pwd);
        view.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        return view;
    }

    void signIn() {
        String name = username.getText().toString();
        String pwd = password.getText().toString();
        // Both fields must be non-empty, though a single space counts as content.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            Global.showToast("用户名和密码不能为空！");
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("username", name);
        values.put("password", pwd);
        // Only onSuccess is overridden here; network failures and replies that do not parse go to
        // the listener's other callbacks.
        NetUtil.postData(null, values, UserInfo.class, null, NetUtil.buildUrl(NetUtil.signin), new OnJsonSuccessReturnListener() {
            @Override
            public void onSuccess(Object objDeserialized) {
                UserInfo userInfo = (UserInfo) objDeserialized;
                // A null or empty Message means the sign-in was accepted.
                if (!TextUtils.isEmpty(userInfo.Message)) {
                    Global.showToast(userInfo.Message);
                } else {
                    // The user is saved first so the activity can read it when notified. The host
                    // activity must implement OnFragmentInteractionListener, or the cast fails.
                    Global.saveUserInfo(userInfo);
                    ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(new Intent());
                }
            }
        });
    }
}
