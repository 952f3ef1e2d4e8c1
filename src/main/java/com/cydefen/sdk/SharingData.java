package com.cydefen.sdk;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the share fields and renders them to the JSON handed to the sharing routine. By default
 * it targets my_feed and is not forwardable.
 */
public class SharingData {

    /**
     * Default constructor has a default display target of my_feed.
     */
    public SharingData() {
    }
    
 
    /**
     * Constructor intializing which feed the content show up in.
     * @param target Must be one of: my_feed or group_chats.
     */
    public SharingData(String target) {
        displayTarget = target;
    }

    /**
     * Specify which Tango facility this data will be visible in. Options
     * roughly correlate to a Tab in the Tango UX.
     *
     * @param in_displayTarget where data will show up in the tango UX.
     */
    public void setDisplayTarget(String in_displayTarget) {
        displayTarget = in_displayTarget;
    }

    /**
     * Specify the caption that accompanies the media.
     *
     * @param in_caption The caption to display with media.
     */
    public void setCaption(String in_caption) {
        caption = in_caption;
    }

    /**
     * Specify the strings to use for the link portion of a native facebook dialog.
     *
     * @param in_linkText The text string to show up on UX.
     */
    public void setLinkText(String in_linkText) {
        linkText = in_linkText;
    }

    /**
     * Specifies if this content can be forwarded to other consumers.
     *
     * @param in_forwardable  If set to true, this content can be forwarded to other consumers.
     */
    public void setForwardable(boolean in_forwardable) {
        forwardable = in_forwardable;
    }

    /**
     * Indicates that this content should be communicated as a push notification to the
     * receipient's device.
     *
     * @param in_notificationText Text that that will be sent as a push notification to the receipient's device.
     */
    public void setNotificationText(String in_notificationText) {
        notificationText = in_notificationText;
    }

    /**
     * Sets the custom Android intent value of this sharing packet. This is used
     * when needing to launch other activities from this content.
     *
     * @param in_intent Android intent string formed with the URI portion of this scheme: https://developer.android.com/guide/components/intents-filters.html#ExampleSend
     */
    public void setIntent(String in_intent) {
        intent = in_intent;
    }

    /**
     * Specifies the media object and its mime type that will be shared with the user.
     *
     * @param in_mediaUri  the content uri to a media file that you want to render in the UX.
     * @param in_mime  The mime type of the media.
     */
    public void setMedia(Uri in_mediaUri, String in_mime) {
        // Passes an empty thumbnail mime with no thumbnail; the renderer ignores the mime when the
        // thumbnail URI is null.
        setMedia(in_mediaUri, in_mime, null, "");
    }

    /**
     * Specifies the media object and its mime type that will be shared with the user.
     *
     * @param in_mediaUri The content uri to a media file that you want to render in the UX.
     * @param in_mime The mime type of the media.
     * @param in_thumbnailUri The content uri to the thumbnail of the media.
     * @param in_thumbnailMime The mime type of the thumbnail.
     */
    public void setMedia(Uri in_mediaUri, String in_mime, Uri in_thumbnailUri, String in_thumbnailMime) {
        attachUri = in_mediaUri;
        attachMime = in_mime;
        attachThumbnailUri = in_thumbnailUri;
        attachThumbnailMime = in_thumbnailMime;
    }

    /**
     * Adds a user defined parameter to this sharing data.
     *
     * @param key Index of the parameter.
     * @param value The encoded exchange parameter.
     */
    public void addUserParameter(String key, String value) {
        // A repeated key overwrites the earlier value.
        userParameters.put(key, value);
    }

    /**
     * Adds a group ID for this sharing data so it can look up its destination in later recipient lookups.
     *
     * @param in_groupId A group ID that Tango supported from an earlier getGroup operation.
     */
    public void addGroupId(String in_groupId) {
        // Kept in a set, so duplicate group IDs are sent once and in no fixed order.
        groupIds.add(in_groupId);
    }

    /**
     * Called by the SDK to render the object to a json string that can be passed to the sharing routine.
     *
     * @param context  The app context to resolve media paths.
     * @param recipients  The recpients for this data.
     * @return The json string that can be sent to the sharing routine.
     */
    String toJSONStringWithRecipients(Context context, List<String> recipients) {
        // Empty or null text fields are left out of the JSON entirely rather than sent as empty
        // strings.
        JSONObject json = new JSONObject();

        try {
            // display target
            if(!TextUtils.isEmpty(displayTarget)) {
                json.put(keyDisplayTarget, displayTarget);
            }

            // caption
            if(!TextUtils.isEmpty(caption)) {
                json.put(keyCaption, caption);
            }

            // link text
            if(!TextUtils.isEmpty(linkText)) {
                json.put(keyLinkText, linkText);
            }

            // notification text
            if(!TextUtils.isEmpty(notificationText)) {
                json.put(keyNotificationText, notificationText);
            }

            if(!TextUtils.isEmpty(intent)) {
                json.put(keyIntent, intent);
            }

            // forwardable
            if(forwardable) {
                // Sent as the string "true", and only when set; false is expressed by leaving the
                // key out.
                json.put(keyForwardable, "true");
            }

            // attachment
            if(attachUri != null) {

                Uri tangoFileUri = contentUriToFileUri(context, attachUri);
                if(tangoFileUri == null) {
                    Log.e(TAG, "Cannot obtain file path for URI " + attachUri);
                    // A null return means nothing is shared. It happens when the media path cannot
                    // be resolved, and the thumbnail is never looked at.
                    return null;
                }

                // main
                JSONObject mainObject = new JSONObject();
                if (attachMime != null) {
                    mainObject.put(keyMime, attachMime);
                }

                // The key is "url" but holds the resolved file URI string.
                mainObject.put(keyUri, tangoFileUri.toString());

                // attachment
                JSONObject attachObject = new JSONObject();
                attachObject.put(keyMain,mainObject);

                // thumb
                if(attachThumbnailUri != null) {
                    Uri tangoFileThumbnailUri = contentUriToFileUri(context, attachThumbnailUri);
                    if(tangoFileThumbnailUri == null) {
                        Log.e(TAG, "Cannot obtain file path for URI " + attachThumbnailUri);
                        // A thumbnail that cannot be resolved fails the whole render, not just the
                        // thumbnail.
                        return null;
                    }

                    JSONObject thumbObject = new JSONObject();

                    if(attachThumbnailMime != null) {
                        thumbObject.put(keyMime, attachThumbnailMime);
                    }

                    thumbObject.put(keyUri, tangoFileThumbnailUri.toString());
                    attachObject.put(keyThumb,thumbObject);
                }

                // attachment
                json.put(keyAttachment, attachObject);
            }

            // primary storage for user defined data
            json.put(keyParameters, new JSONObject(userParameters));

            // recipients
            if(recipients != null && recipients.isEmpty() == false) {
                JSONArray recipientArray = new JSONArray(recipients);
                json.put(keyRecipients, recipientArray);
            }

            // group ids
            if(groupIds.isEmpty() == false) {
                JSONArray groupIdArray = new JSONArray(groupIds);
                json.put(keyGroupIds, groupIdArray);
            }
        }
        catch(JSONException ex) {
            // The partly built object is still returned, so fields after the failing one are
            // missing.
            Log.e(TAG, "Exception : " + ex);
        }

        String jsonString = json.toString();

        Log.d(TAG, "json object is :" + json.toString());

        return jsonString;
    }

    private Uri contentUriToFileUri(Context context, Uri contentUri) {
        // URIs that are not content URIs, such as file URIs, are returned unchanged.
        Uri fileUri = contentUri;

        if("content".equals(contentUri.getScheme())) {

            String filePath = getPathForContentUri(context, contentUri);

            // Content URIs must resolve to a local path; otherwise null is returned, which callers
            // treat as a failure.
            fileUri = (filePath == null)? null : Uri.parse("file://" + filePath);
        }

        return fileUri;
    }

    private static String getPathForContentUri(Context context, Uri contentUri) {
        String filePath = null;
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (isKitKat && (isExternalStorageDocument(contentUri) || isDownloadsDocument(contentUri) || isMediaDocument(contentUri))) {

            final String docId = getDocumentId(contentUri);

            if (isExternalStorageDocument(contentUri)) {
                String[] split = docId.split(":");
                String type = split[0];

                // Only the primary volume is mapped; other volumes leave the path null.
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if (isDownloadsDocument(contentUri)) {

                // The document ID must be numeric here, since it is appended as a row ID.
                try {
                    final Uri downloadsUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    filePath = getDataColumn(context, downloadsUri, null, null);
                } catch (NumberFormatException e) {
                    // Any other document ID leaves the path null.
                }
            }
            else if (isMediaDocument(contentUri)) {

                String[] split = docId.split(":");
                String type = split[0];

                Uri mediaTableUri = null;

                if ("image".equals(type)) {
                    mediaTableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    mediaTableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    mediaTableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The media row is looked up by its ID, the part after the colon in the document
                // ID.
                String selection = "_id=?";
                String[] selectionArgs = new String[] {split[1]};

                // Other media types have no table to look in, which leaves the path null.
                if (mediaTableUri != null) {
                    filePath = getDataColumn(context, mediaTableUri, selection, selectionArgs);
                }
            }
        }
        // MediaStore
        else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                filePath = getDataColumn(context, contentUri, null, null);
        }
        //File
        else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            filePath = contentUri.getPath();
        }

        return filePath;
    }

    private static String getDocumentId(Uri documentUri) {
        final List<String> paths = documentUri.getPathSegments();
        // The document ID is taken as the last path segment of the URI.
        return paths.get(paths.size()-1);
    }

    /**
     * Returns the _data column of the first matching row, or null if the query returns no cursor
     * or no rows. The cursor is always closed.
     */
    private static String getDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String columnName = "_data";
        String pathResult = null;
        final String[] projection = {columnName};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return pathResult;
            }
            else if (!cursor.moveToFirst()) {
                return pathResult;
            }

            int column_index = cursor.getColumnIndexOrThrow(columnName);
            pathResult = cursor.getString(column_index);
            Log.d(TAG, "getDataColumn: returning path: " + pathResult);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pathResult;
    }

    private static boolean isExternalStorageDocument(Uri contentUri) {
        return "com.android.externalstorage.documents".equals(contentUri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri contentUri) {
        return "com.android.providers.downloads.documents".equals(contentUri.getAuthority());
    }

    private static boolean isMediaDocument(Uri contentUri) {
        return "com.android.providers.media.documents".equals(contentUri.getAuthority());
    }

    private static final String TAG = "SharingData";

    private static final String keyDisplayTarget = "display_target";
    private static final String keyCaption = "caption_text";
    private static final String keyLinkText = "link_text";
    private static final String keyNotificationText = "notification_text";
    private static final String keyParameters = "parameters";
    private static final String keyForwardable = "forwardable";
    private static final String keyRecipients = "recipients";
    private static final String keyAttachment = "attachment";
    private static final String keyIntent = "intent";

    private static final String keyGroupIds = "group_chat_ids";
    private static final String keyMain = "main";
    private static final String keyThumb = "thumbnail";
    private static final String keyMime = "mime";
    private static final String keyUri = "url";

    /**
     * Matches the no-argument constructor's documented default target.
     */
    private String displayTarget = "my_feed";
    private String caption = "";
    private String linkText = "";
    private String notificationText = "";
    private String intent = "";
    private Uri attachUri;
    private String attachMime = "";
    private Uri attachThumbnailUri;
    private String attachThumbnailMime = "";
    private Map<String, String> userParameters = new HashMap<String, String>();
    private Set<String> groupIds = new HashSet<String>();
    private boolean forwardable = false;

}
