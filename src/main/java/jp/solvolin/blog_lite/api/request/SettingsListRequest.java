/*
 * Request for the current blog settings; it declares no fields of its own.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class SettingsListRequest extends BlogAPIRequestPOJO{

}
