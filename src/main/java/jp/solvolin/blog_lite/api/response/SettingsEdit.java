/*
 * Result of saving settings; its nested response declares no fields.
 */
package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class SettingsEdit extends BlogAPIResponsePOJO{

    public Response response;

    public class Response{
    }
}
