package com.cydefen.sdk;

import java.util.Map;

/**
 * Supplied by the app with a media message; the core calls it lazily to build user-specific
 * content (for example HTML for the template named by mms_user_template_token in params).
 */
public interface ContentConverter {
    /**
     * Returns the content built from params, at the point the core asks for it.
     */
    String onCreateLazyMessagingContent(Map<String, String> params);
}
