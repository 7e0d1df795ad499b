/*
 * Parameters for deleting one article; id starts at Integer.MIN_VALUE, so an id that was never set
 * can be told apart from 0.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class ArticleDeleteRequest extends BlogAPIRequestPOJO {
    public int id;

    public int publish = 134217728;

    public ArticleDeleteRequest() {
        id = Integer.MIN_VALUE;
    }
}
