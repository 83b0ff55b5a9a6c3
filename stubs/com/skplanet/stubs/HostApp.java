/*
 * Stand-in for the host app's manifest under Robolectric: the declared IapWeb activity, the
 * permissions and the API-version meta-data, made through Robolectric's package manager. The names
 * that the library checks are read at run time from its own validator, never written out.
 */
package com.skplanet.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.skplanet.payplanet.dodo.AbstractPaymentValidator;
import com.skplanet.payplanet.dodo.CommandRequestValidator;
import com.skplanet.payplanet.iap.client.IapClientConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HostApp {

    private HostApp() {
    }

    /** Sets up the host app. */
    public static void install(Activity activity, boolean declareIapWeb, boolean metaData) throws Exception {
        AbstractPaymentValidator validator = new CommandRequestValidator(activity, "");
        List<String> permissions = new ArrayList<String>();
        for (Field f : Manifest.permission.class.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                permissions.add((String) f.get(null));
            }
        }
        String keyName = (String) read(validator, "keyName");
        for (String name : (String[]) read(validator, "permissionNames")) {
            permissions.add(String.format(name, keyName));
        }
        String[] granted = permissions.toArray(new String[0]);
        shadowOf(activity.getApplication()).grantPermissions(granted);

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = granted;
        info.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        // the host's own activity is always declared; IapWeb only when asked
        ActivityInfo own = declared(info, activity.getClass().getName(), 0);
        info.activities = !declareIapWeb ? new ActivityInfo[]{own} : new ActivityInfo[]{own,
                declared(info, (String) read(validator, "activityClassName"),
                        ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN)};
        info.applicationInfo.metaData = new Bundle();
        if (metaData) {
            info.applicationInfo.metaData.putInt((String) read(validator, "metaDataKey"),
                    Integer.parseInt(apiVersion()));
        }
    }

    /** The library's API version, read from a client of its own without starting one. */
    private static String apiVersion() throws Exception {
        Constructor<IapClientConfig> client = IapClientConfig.class.getDeclaredConstructor();
        client.setAccessible(true);
        return client.newInstance().getIAP_API_VERSION();
    }

    private static ActivityInfo declared(PackageInfo info, String name, int configChanges) {
        ActivityInfo a = new ActivityInfo();
        a.name = name;
        a.packageName = info.packageName;
        a.applicationInfo = info.applicationInfo;
        a.configChanges = configChanges;
        return a;
    }

    private static Object read(Object validator, String name) throws Exception {
        Field f = AbstractPaymentValidator.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(validator);
    }
}
