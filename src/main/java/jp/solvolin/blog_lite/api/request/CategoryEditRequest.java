/*
 * Parameters for renaming or reordering the category with this id; the sort number is held as
 * text.
 */
package jp.solvolin.blog_lite.api.request;

import jp.solvolin.blog_lite.api.BlogAPIRequestPOJO;

public class CategoryEditRequest extends BlogAPIRequestPOJO{
    public String  id;
    public String  name;
    public String  sort_number;
}
