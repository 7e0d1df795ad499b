/*
 * Parameters for an info request; the constructor fills both fields, so callers need not set
 * anything.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class InfoRequest extends BlogAPIRequestPOJO{

    public int optical;
    public String target;

    public InfoRequest(){
        optical = 3;
        target  = "android_app";
    }
}
