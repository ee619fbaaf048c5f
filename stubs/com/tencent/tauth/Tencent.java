// Stand-in for the chat app's sign-in SDK (a sign-in service, not rebuilt): it records the
// user's consent flag.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
