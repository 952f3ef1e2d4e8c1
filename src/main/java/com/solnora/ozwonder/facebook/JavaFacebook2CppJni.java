/*
 * Static native declarations through which Java reports name and user ID updates, and the results
 * of the login, invite and page-likes steps, to native code. Of the result callbacks, only
 * fbLoginCompleted carries a string.
 */
package com.solnora.ozwonder.facebook;

public class JavaFacebook2CppJni {

	/*
     * these strings key need to c++ side should using same
     */
	public static native void updateUserName(String name);
	public static native void updateFirstName(String name);
	public static native void updateLastName(String name);
	public static native void updateUserID(String uid);
	
	public static native void fbLoginLoading();
	public static native void fbLoginCompleted(String message);
    public static native void fbInviteFriendCompleted();
    public static native void fbInviteFriendFailed();
    public static native void fbCheckPageLikesCompleted();
    public static native void fbCheckPageLikesFailed();
}
