/*
 * Gathers JSON, network, device and API helpers and builds a user-agent string from the app
 * package, app version, a fixed SDK tag and the Android OS level.
 */
package cn.sharesdk.framework.utils.QRCodeUtil;

import cn.sharesdk.framework.JsonConverter;
import cn.sharesdk.framework.api.ApiClient;

import com.mob.MobSDK;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.DeviceHelper;

public class UserAgentHelper {
    private DeviceHelper deviceHelper;
    private NetworkHelper networkHelper;
    /**
     * Set only in the constructor, so it keeps the values read when this object was built.
     */
    private String userAgent;
    private JsonConverter json;
    private ApiClient sdkInstance;

    public UserAgentHelper() {
        json = new JsonConverter();
        networkHelper = new NetworkHelper();
        // These two helpers come from getInstance with the MobSDK context, while the converter and
        // network helper are created new for each object.
        deviceHelper = DeviceHelper.getInstance(MobSDK.getContext());
        sdkInstance = ApiClient.getInstance(MobSDK.getContext());
        // Fixed when the object is built; for example, package p, version 2.1 and OS version 29
        // give "p/2.1 ShareSDK/3.8.5 Android/29".
        userAgent = deviceHelper.getPackageName() + "/" + deviceHelper.getAppVersionName() // 移动客户端/版本号
                + " " + "ShareSDK/3.8.5"
                + " " + "Android/" + deviceHelper.getOSVersionInt();
    }
}
