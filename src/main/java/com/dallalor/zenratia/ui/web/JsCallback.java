/*
 * Bridges a WebView page and the native app. The page calls webInvokeApp with a JSON string whose
 * type field picks an action: react to a 401 error code, open an app page, request user info, or
 * share a URL. Work that touches activities or app state is posted to the app's main handler. User
 * info goes back through setUserInfo, which builds a JSON payload and passes it to appInvokeWeb.
 * appInvokeWeb calls the page's appInvokeWeb function only when the loaded page's host ends with
 * APP_HOST_SUFFIX.
 */
package com.dallalor.zenratia.ui.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dallalor.core.data.EventEntity;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.bean.JSInvokeEntity;
import com.dallalor.zenratia.bean.UserInfoBean;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.data.NetDataManager;
import com.dallalor.zenratia.ui.login.LoginCommonActivity;
import com.dallalor.zenratia.util.AppUtil;
import com.dallalor.zenratia.util.JsonParse;
import com.dallalor.zenratia.util.SharePreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JsCallback {
    /** App 自己的域名（页面和接口都在 *.example 下） */
    static final String APP_HOST_SUFFIX = ".example";

    Activity mActivity;
    WebView mWebView;

    public JsCallback(Activity activity, WebView wv) {
        this.mActivity=activity;
        this.mWebView=wv;
    }

    /**
     * type 需要传递的类型
     */
    @JavascriptInterface
    public void webInvokeApp(String str) {
        // Runs on the WebView's JavaScript bridge thread, not the main thread, which is why each
        // branch that starts screens or logs out posts a Runnable instead of acting directly.
        LogUtil.writeDebug("收到web数据:" + str);

        // Null or empty messages are dropped without any reply to the page.
        if (StringUtil.isEmpty(str)) {
            return;
        }

        try {
            str = str.trim();
            final JSInvokeEntity entity = JsonParse.getEntity(str, JSInvokeEntity.class);
            LogUtil.writeDebug("收到的对象:" + entity);
            if (entity != null) {
                // A parsed entity with a null type makes the string switch throw a
                // NullPointerException, which the catch below swallows like any parse failure;
                // unknown types fall to default and do nothing.
                switch (entity.type) {
                    case "errCode":
                        if ("401".equals(entity.code)) {
                            // When the app believes it is logged in, a 401 from the page means the
                            // session was rejected, so the user is logged out after 10 ms and a
                            // "logout" event is broadcast. Otherwise the login screen is opened.
                            if (AppConfigKt.getLoginState()) {
                                HlsApp.instance.getMHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        HlsApp.instance.logout(1);
                                        EventBus.getDefault().post(new EventEntity("logout", null));
                                    }
                                }, 10);
                            } else {
                                HlsApp.appContext.getMHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginCommonActivity.Companion.setLoginResp(true);
                                        LoginCommonActivity.Companion.start(mActivity);
                                    }
                                });
                            }
                        }
                        break;
                    case "openAppPage":
                        //跳转到其他页面 path
                        HlsApp.appContext.getMHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.INSTANCE.launchApp(mActivity, entity.path);
                            }
                        });
                        break;

                    case "getUserInfo":
                        LogUtil.writeDebug("js需要获取用户信息");
                        //nickname:用户昵称  avatar:用户头像  token：用户令牌  district:{districtName 城市名 ID
                        //城市ID}
                        if (AppConfigKt.getLoginState()) {
                            setUserInfo();
                        } else {
                            if ("1".equals(entity.needLogin)) {
                                //跳到登录界面
                                HlsApp.appContext.getMHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginCommonActivity.Companion.setLoginResp(true);
                                        LoginCommonActivity.Companion.start(mActivity);
                                    }
                                });
                            } else {
                                setUserInfo();
                            }
                        }
                        break;

                    case "shareUrl":
                        HlsApp.appContext.getMHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.INSTANCE.shareUrl(mActivity, entity.path, entity.title, entity.desc, entity.icon);
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"type":"getUserInfo","data":{nickname, avatar, token, district:{ID, districtName}}}
     * to the page; nickname and avatar are left out when no user bean is cached.
     */
    public void setUserInfo() {
        /**
         *  nickname:用户昵称  avatar:用户头像  token：用户令牌  district:{districtName 城市名 ID 城市ID}
         */
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "getUserInfo");
            JSONObject dataObj = new JSONObject();
            UserInfoBean userInfoBean = NetDataManager.INSTANCE.getUserInfoBean();

            if (userInfoBean != null) {
                dataObj.put("nickname", userInfoBean.nickname);
                dataObj.put("avatar", userInfoBean.avatar);
            }

            dataObj.put("token", SharePreferencesUtil.INSTANCE.getString("new_token", ""));

            JSONObject distictObj = new JSONObject();
            // AREAID is stored as a string: a missing value gives ID 0, while a non-numeric value
            // throws NumberFormatException, caught below, so nothing is sent to the page.
            distictObj.put("ID", Integer.parseInt(SharePreferencesUtil.INSTANCE.getString
                    ("AREAID", "0")));
            distictObj.put("districtName", SharePreferencesUtil.INSTANCE.getString
                    ("location", ""));

            dataObj.put("district", distictObj);

            jsonObject.put("data", dataObj);

            LogUtil.writeDebug("向web传入用户信息");
            appInvokeWeb(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App 给web 传递参数（含登录令牌，只传给 App 自己域名下的页面）
     */
    public void appInvokeWeb(final String jsonStr) {
        // Posted to the WebView because getUrl and loadUrl must run on its UI thread. The host
        // check therefore uses the URL loaded when the Runnable runs, not when the call was made.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String host = mWebView.getUrl() == null ? null : Uri.parse(mWebView.getUrl()).getHost();
                // A null URL or a URL without a host stops here, so pages on other hosts never
                // receive the payload or its token.
                if (host == null || !host.endsWith(APP_HOST_SUFFIX)) {
                    return;
                }
                // 以转义后的字符串字面量传入，避免内容中的引号破坏脚本
                mWebView.loadUrl("javascript:appInvokeWeb(" + JSONObject.quote(jsonStr) + ")");
            }
        });
    }
}
